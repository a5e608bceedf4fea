/*
 * Translates the cull mode and front-face settings held by the state base into GL face-culling
 * calls.
 */
package gl;

import app.render.RenderPipeline;
import app.state.StateBase;

public class CullState extends StateBase {

  public CullState(CullState state) {
    super(state);
  }
  public CullState(RenderPipeline rd) {
    super(rd);
  }
  public static void disableCull(GlApi api) {
    api.glDisable(2884);
    api.glFrontFace(2305);
  }
  public void applyCull(GlApi api) {
    // Mode 2 turns culling off; mode 0 culls GL_BACK and any other mode culls GL_FRONT.
    if(cullMode == 2) {
      api.glDisable(2884);
    }
    else {
      api.glEnable(2884);
      int i = 1028;
      switch (cullMode) {
      case 0:
        i = 1029;
        break;
      default:
        i = 1028;
      }
      api.glCullFace(i);
    }
    int j = 2305;
    // The winding is set in both branches: frontFace 0 gives GL_CCW and anything else gives GL_CW.
    switch (frontFace) {
    case 0:
      j = 2305;
      break;
    default:
      j = 2304;
    }
    api.glFrontFace(j);
  }
  @Override
  public Object copy() {
    return new CullState(this);
  }

}
