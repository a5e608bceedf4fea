/*
 * Calls reset on each visited Renderable, ignores other objects, returns 0.
 */
package app.render2;

import app.util.Processor;

public class ResetVisitor extends Processor{
	@Override
	public int process(Object obj){
		if(obj instanceof Renderable){
			Renderable ptr = (Renderable)obj;
			ptr.reset();
		}
		return 0;
	}
}
