/*
 * Registers animations on a HomeScene, one AnimationSpec for each entry of animIds, paired with
 * the parameter array at the same index of animParamSets. Both arrays hold two entries, so they
 * must stay the same length.
 */
package app.scene;

import app.anim.AnimationSpec;
import app.render.RenderPipeline;

public abstract class AnimUiLoader {
	private static final int[] animIds = new int[] {
		508, 510
	};
	
	private static final int[] animParams = new int[] {
        0, HomeScene.ANIM_ID_1,
        2, HomeScene.ANIM_ID_2,
        Integer.MIN_VALUE, HomeScene.ANIM_ID_3,
        (Integer.MIN_VALUE + 2), HomeScene.ANIM_ID_4,
        3, HomeScene.ANIM_ID_5,
        4, HomeScene.ANIM_ID_6,
        (Integer.MIN_VALUE + 3), HomeScene.ANIM_ID_5,
        (Integer.MIN_VALUE + 4), HomeScene.ANIM_ID_6,
    };

	private static final int[][] animParamSets = new int[][] {
      	animParams,
   		new int[] {0, HomeScene.ANIM_ID_7},
	};	
	public static void registerUiAnimations(HomeScene context, Object target) {
		for (int i = 0; i < animIds.length; i++) {
			// The third argument is 9 when the target is a RenderPipeline and 3 for any other
			// object, including null.
			AnimationSpec spec = new AnimationSpec(animIds[i], -2, 
					target instanceof RenderPipeline ? 
							9 : 3,
							"anim_ui", animParamSets[i]);
			context.addAnimation(spec);
		}
	}
}
