/*
 * Rebuilds a SignInPassword from a Parcel by walking field headers up to the end the object header
 * reports. Field 1 is read as the id string and field 2 as the password string; other ids are
 * skipped and a repeated field keeps its last value. An absent field stays null. ensureAtEnd
 * checks the final position before construction.
 */
package signin.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.SignInPassword;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInPasswordCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    String id = null;
    String password = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      int fieldId = SafeParcelReader.getFieldId(header);
      if (fieldId != 1) {
        if (fieldId != 2) {
          SafeParcelReader.skipUnknownField(parcel, header);
        } else {
          password = SafeParcelReader.createString(parcel, header);
        }
      } else {
        id = SafeParcelReader.createString(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new SignInPassword(id, password);
  }

  @Override
  public final Object[] newArray(int i) {
    return new SignInPassword[i];
  }
}
