/*
 * Lets InteractiveNode push its Interactor down to matching child nodes.
 */
package ui.scene2;

public interface InteractiveHost
{
	void setInteractor(Interactor interactor);
}
