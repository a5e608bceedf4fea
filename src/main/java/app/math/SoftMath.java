/*
 * Software inverse trig, pow and int-bit-to-float decoding built from arithmetic plus Math.sqrt
 * and Math.floor. asin and acos are derived from atan, which folds its argument into a small band
 * before a rational approximation. intBitsToFloat decodes the single-precision fields and scales
 * through MathUtil.pow, which runs on whatever backend MathUtil has installed. pow multiplies out
 * whole exponents and otherwise sums logarithm and exponential series.
 */
package app.math;

import app.log.Diagnostics;

public class SoftMath {
    public double acos(double v) {
        // acos(v) = pi/2 - asin(v); inputs outside [-1, 1] give NaN.
        return (v > 1.0d || v < -1.0d) ? Double.NaN : 1.5707963267948966d - asin(v);
    }

    /**
     * Works on |v| and restores the sign at the end. It computes atan(v/sqrt(1 - v²)); above 0.7
     * it switches to pi/2 - atan(sqrt(1 - v²)/v), so at v = 1 the result is pi/2 - atan(0) = pi/2.
     */
    public double asin(double v) {
        double r;
        boolean negative = false;
        if (v < 0.0d) {
            v = -v;
            negative = true;
        }
        if (v > 1.0d) {
            return Double.NaN;
        }
        double a = Math.sqrt(1.0d - (v * v));
        if (v > 0.7d) {
            r = 1.5707963267948966d - atan(a / v);
        } else {
            r = atan(v / a);
        }
        return negative ? -r : r;
    }

    public double atan(double a) {
        // Uses the odd symmetry of atan: a negative argument is negated, reduced, and the result
        // negated back.
        return a > 0.0d ? atanReduced(a) : -atanReduced(-a);
    }

    public double atan2(double y, double x) {
        // When x is too small to change y in the sum, including x = 0, the result is ±pi/2 by the
        // sign of y, so (0, 0) gives pi/2. Otherwise a negative x shifts atan(y/x) by pi into the
        // left half-plane.
        if (y + x == y) {
            return y >= 0.0d ? 1.5707963267948966d : -1.5707963267948966d;
        }
        double v = atan(y / x);
        if (x < 0.0d) {
            if (v <= 0.0d) {
                v += 3.1415927410125732d;
            } else {
                v -= 3.1415927410125732d;
            }
        }
        return v;
    }

    // Reduces the argument to a small range before applying the rational approximation.
    private static double atanReduced(double v) {
        // Bands split at about 0.414 and its reciprocal 2.414. Small values go straight to the
        // series. Large ones use pi/2 - atan(1/v), and the middle band uses pi/4 +
        // atan((v-1)/(v+1)). Each path passes atanSeries a magnitude of at most about 0.414.
        if (v < 0.41421356237309503d) {
            return atanSeries(v);
        }
        if (v > 2.414213562373095d) {
            return 1.5707963267948966d - atanSeries(1.0d / v);
        }
        return 0.7853981633974483d + atanSeries((v - 1.0d) / (v + 1.0d));
    }

    private static double atanSeries(double v) {
        double v2 = v * v;
        // Horner evaluation of a ratio of polynomials in v², multiplied by v. The matching
        // constant terms make the ratio tend to 1, so the result approaches v as v goes to 0.
        return ((((((((16.15364129822302d * v2) + 268.42548195503974d) * v2) + 1153.029351540485d) * v2) + 1780.406316433197d) * v2) + 896.7859740366387d)
                / (((((((((58.95697050844462d + v2) * v2) + 536.2653740312153d) * v2) + 1666.7838148816338d) * v2) + 2079.33497444541d) * v2) + 896.7859740366387d) * v;
    }

    /**
     * Decodes sign, exponent and fraction fields. The two infinity patterns are checked first; the
     * range test then sends every remaining all-ones-exponent pattern, positive or negative, to
     * NaN.
     */
    public float intBitsToFloat(int i) {
        if (i == 2139095040) {
            return Float.POSITIVE_INFINITY;
        }
        if (i == -8388608) {
            return Float.NEGATIVE_INFINITY;
        }
        if ((i < 2139095041 || i > Integer.MAX_VALUE) && (i < -8388607 || i > -1)) {
            int j = (i >> 23) & 0xff;
            int k = i & 8388607;
            if (j == 0) {
                // A subnormal has its fraction doubled, and a normal number gets the implicit bit
                // 23, so both scale as k·2^(j-150). Example: 0x3F800000 gives j = 127 and k =
                // 2^23, so 2^23·2^-23 = 1.
                k <<= 1;
            } else {
                k |= 8388608;
            }
            return (float) ((i >> 31 == 0 ? 1 : -1) * k * MathUtil.pow(2.0d, j - 150));
        }
        return Float.NaN;
    }

    public double longBitsToDouble(long l) {
        Diagnostics.failState("MathUtilExt", "longBitsToDouble", "Unimplemented!");
        return 0.0d;
    }

    public double pow(double v1, double v2) {
        if (v2 < 0.0d) {
            Diagnostics.emit("MathUtilExt", "pow", "This method is unreliable with negative exponents and needs to be overridden!");
            // Turns a negative exponent into a positive one on the reciprocal base.
            v1 = 1.0d / v1;
            v2 *= -1.0d;
        }
        return powSeries(v1, v2);
    }

    // Whole exponents are multiplied out; otherwise ln(v1) and exp(v2 * ln(v1)) are summed as series.
    static double powSeries(double v1, double v2) {
        double t = v1 - 1.0d;
        // |v1 - 1| > 1 decides which logarithm series is used.
        boolean tIsGreaterThan1 = Math.sqrt(t * t) > 1.0d;
        // Whole exponents are multiplied out, so v1 = 3, v2 = 2 gives 9, and v2 = 0 gives 1.
        if ((v2 - Math.floor(v2)) == 0.0d) {
            double r = 1.0d;
            for (int v1i = 0; v1i < v2; v1i++) {
                r *= v1;
            }
            return r;
        } else {
            // Near 1, ln(v1) = t - t²/2 + t³/3 - ... with t = v1 - 1. Otherwise x = v1/(v1 - 1) is
            // used, with ln(v1) = Σ 1/(n·x^n) starting from 1/x.
            if (tIsGreaterThan1) {
                v1 /= t;
            } else {
                v1 = t;
            }
            if (tIsGreaterThan1) {
                t = 1.0d / v1;
            } else {
                t = v1;
            }
            int sign = -1;
            // Adds terms n = 2 to 29; the sign alternates only in the near-1 series.
            for (int n = 2; n < 30; n++) {
                double tt = v1;
                for (int v1i = 1; v1i < n; v1i++) {
                    tt *= v1;
                }
                if (tIsGreaterThan1) {
                    tt = 1.0d / (n * tt);
                } else {
                    tt /= n;
                }
                if (!tIsGreaterThan1) {
                    tt *= sign;
                }
                t += tt;
                sign *= -1;
            }
            // t becomes v2·ln(v1), and exp(t) is summed as 1 + t + t²/2! + ... up to the 30th
            // power. m builds n! as 2·3·…·n.
            t *= v2;
            double r = t + 1.0d;
            for (int n = 2; n <= 30; n++) {
                double tt = t;
                for (int v1i = 1; v1i < n; v1i++) {
                    tt *= t;
                }
                double m = 2.0d;
                for (int v2i = n; v2i > 2; v2i--) {
                    m *= v2i;
                }
                r += tt / m;
            }
            return r;
        }
    }
}
