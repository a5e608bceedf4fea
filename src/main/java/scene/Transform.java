/*
 * Holds an optional translation, scaling and angle-axis rotation as float arrays, and moves them
 * to and from a transform XML element whose parts are comma-separated float lists. It is built
 * either from the parser, with XmlNode's readElement calling parseChildElement for each part, or
 * from an app.geom.Transform whose flag bits choose which parts exist. Any part left null is left
 * out when writing.
 */
package scene;

import java.io.IOException;

import app.math.MathUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import xml.XmlNode;
import xmlutil.XmlUtil;

public class Transform extends XmlNode {
   private static final String NO_NAMESPACE = null;
   public final float[] translation;
   private float[] scaling;
   private float[] rotationAngleAxis;

   public Transform(XmlPullParser parser) throws IOException, XmlPullParserException {
      parser.next();
      this.translation = (float[])this.readElement(parser, this, "translation");
      this.scaling = (float[])this.readElement(parser, this, "scaling");
      this.rotationAngleAxis = (float[])this.readElement(parser, this, "rotation_angleaxis");
   }

   public Transform(app.geom.Transform source) {
      int flags = source.getFlags();
      // Flag bit 1 selects translation, 2 scaling and 4 rotation; an unset bit leaves that part
      // null.
      if ((flags & 1) != 0) {
         this.translation = new float[]{source.getTranslationAxis(0), source.getTranslationAxis(1), source.getTranslationAxis(2)};
      } else {
         this.translation = null;
      }

      if ((flags & 2) != 0) {
         this.scaling = new float[3];
         source.getScaleArray(this.scaling);
      } else {
         this.scaling = null;
      }

      if ((flags & 4) != 0) {
         // Four floats in angle-axis form, the angle in degrees as QuaternionUtil.set takes it,
         // made from the quaternion (x, y, z, w) the source holds.
         float[] quat = new float[4];
         source.getArray(quat);
         // For example, the quaternion (0, 0, 0.7071, 0.7071) gives sinHalf 0.7071, an angle of
         // 2·atan2(0.7071, 0.7071) = 90 degrees and the axis (0, 0, 1).
         float sinHalf = (float) Math.sqrt(quat[0] * quat[0] + quat[1] * quat[1] + quat[2] * quat[2]);
         float angle = (float) Math.toDegrees(2.0 * Math.atan2(sinHalf, quat[3]));
         this.rotationAngleAxis = new float[]{angle, 0.0f, 0.0f, 1.0f};
         // A zero sinHalf would divide by zero, so the default axis (0, 0, 1) is kept.
         if (sinHalf != 0.0f) {
            this.rotationAngleAxis[1] = quat[0] / sinHalf;
            this.rotationAngleAxis[2] = quat[1] / sinHalf;
            this.rotationAngleAxis[3] = quat[2] / sinHalf;
         }
         // A zero-angle rotation is dropped, the same as when no rotation is given.
         if (MathUtil.isFirstComponentZero(this.rotationAngleAxis)) {
            this.rotationAngleAxis = null;
         }
      } else {
         this.rotationAngleAxis = null;
      }

   }

   public static Transform create(app.geom.Transform source) {
      // A null or identity source gives null, so no transform element is written for it.
      return source != null && !source.isIdentity() ? new Transform(source) : null;
   }

   @Override
   protected Object parseChildElement(XmlPullParser parser, String name, Object context) throws IOException, XmlPullParserException {
      // Any other element name yields null.
      return !name.equals("translation") && !name.equals("scaling") && !name.equals("rotation_angleaxis") ? null : XmlUtil.readFloatList(parser, ',');
   }

   @Override
   public void writeXml(XmlSerializer serializer) throws IOException {
      serializer.startTag(NO_NAMESPACE, "transform");
      if (this.translation != null) {
         XmlUtil.writeFloatList(serializer, NO_NAMESPACE, "translation", this.translation, ',');
      }

      if (this.scaling != null) {
         XmlUtil.writeFloatList(serializer, NO_NAMESPACE, "scaling", this.scaling, ',');
      }

      if (this.rotationAngleAxis != null) {
         XmlUtil.writeFloatList(serializer, NO_NAMESPACE, "rotation_angleaxis", this.rotationAngleAxis, ',');
      }

      serializer.endTag(NO_NAMESPACE, "transform");
   }
}
