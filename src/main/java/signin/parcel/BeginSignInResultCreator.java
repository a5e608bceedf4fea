/*
 * Rebuilds a BeginSignInResult from a Parcel. The object header gives the end position, and field
 * headers are read until that point. Field 1 is kept as a PendingIntent and every other field id
 * is skipped. ensureAtEnd checks that reading stopped exactly at the end. A missing field 1 leaves
 * the intent null.
 */
package signin.parcel;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class BeginSignInResultCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    PendingIntent pendingIntent = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      if (SafeParcelReader.getFieldId(header) != 1) {
        SafeParcelReader.skipUnknownField(parcel, header);
      } else {
        pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new BeginSignInResult(pendingIntent);
  }

  @Override
  public final Object[] newArray(int i) {
    return new BeginSignInResult[i];
  }
}
