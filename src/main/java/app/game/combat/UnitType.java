/*
 * Describes one unit type: its size, frame, cost, tier, group and kind, plus colors and an
 * interval chosen by kind. The constructor indexes three color tables by kind and by the static
 * nextVariant, packs the chosen base, lit and shade colors into a Stats, and reads the interval by
 * kind. kind must be 0 to 3 and nextVariant 0 or 1, the bounds of those tables. selectVariant sets
 * nextVariant to 1, which changes only the types built after the call.
 */
package app.game.combat;

import app.graphics.Pixels;

public class UnitType {

  private static int nextVariant;
  private static final float[][][] baseColors = {
      {{0.4F, 0.4F, 0.5F, 1F}, {0.4F, 0.4F, 0.5F, 1F}},
      {{0.4F, 0.4F, 0.5F, 1F}, {0.4F, 0.4F, 0.5F, 1F}},
      {{0.2F, 0.2F, 0.4F, 1F}, {0.35F, 0.35F, 0.45F, 1F}},
      {{0.5F, 0.5F, 0.5F, 1F}, {0.5F, 0.5F, 0.5F, 1F}},
  };
  private static final float[][][] litColors = {
      {{1.7F, 1.6F, 1.4F, 1F}, {1.7F, 1.6F, 1.4F, 1F}},
      {{2.0F, 1.5F, 1.0F, 1F}, {2.0F, 1.5F, 1.0F, 1F}},
      {{1.9F, 1.6F, 1.5F, 1F}, {1.6F, 1.3F, 1.2F, 1F}},
      {{2.0F, 2.0F, 1.9F, 1F}, {2.0F, 2.0F, 1.9F, 1F}},
  };
  private static final float[][][] shadeColors = {
      {{0.8F, 0.8F, 0.9F, 1F}, {0.8F, 0.8F, 0.9F, 1F}},
      {{0.6F, 0.6F, 0.8F, 1F}, {0.6F, 0.6F, 0.8F, 1F}},
      {{0.3F, 0.3F, 0.5F, 1F}, {0.6F, 0.6F, 0.7F, 1F}},
      {{1.0F, 1.0F, 1.0F, 1F}, {1.0F, 1.0F, 1.0F, 1F}},
  };
  private static final float[] intervals = {
      0.4f,
      2.0f,
      5.0f,
      1.5f
  };
  public int width;
  public int height;
  public int frame;
  public int cost;
  public int tier;
  public int group;
  public int kind;
  public Stats stats;
  public float interval;

  public UnitType(int width, int height, int frame, int cost, int tier, int group, int kind) {
    this.width = width;
    this.height = height;
    this.frame = frame;
    this.cost = cost;
    this.tier = tier;
    this.group = group;
    this.kind = kind;
    float[][] variants = baseColors[kind];
    int variant = nextVariant;
    float[] baseColor = variants[variant];
    float[] litColor = litColors[kind][variant];
    float[] shadeColor = shadeColors[kind][variant];
    int baseArgb = Pixels.argbFromFloats(2, baseColor, 0);
    // Lit colors go above 1, so they are packed normalized while their peak is kept in maxLit:
    // (2.0, 1.5, 1.0) packs as (1, 0.75, 0.5) with maxLit 2.0.
    int litArgb = packColor(litColor[0], litColor[1], litColor[2]);
    int shadeArgb = Pixels.argbFromFloats(2, shadeColor, 0);
    float maxLit = Math.max(litColor[0], Math.max(litColor[1], litColor[2]));
    stats = new Stats(baseArgb, litArgb, maxLit, shadeArgb);
    interval = intervals[kind];
  }

  // Normalizes the color so its brightest channel is 1 before packing.
  private static int packColor(float r, float g, float b) {
    float max = Math.max(r, Math.max(g, b));
    return Pixels.rgbFromFloats(r / max, g / max, b / max);
  }

  public static void selectVariant() {


    nextVariant = 1;
  }
}
