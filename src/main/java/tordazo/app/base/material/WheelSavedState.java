/*
 * Saved state of a spinning progress wheel. writeToParcel stores the fields and the private
 * constructor, reached through CREATOR, reads them back, so both must keep one field order.
 */
package tordazo.app.base.material;

import android.os.Parcel;
import android.view.View;

class WheelSavedState extends View.BaseSavedState {
    float progress;
    float rotation;
    int startAngle;
    int duration;
    float speed;
    int colorIndex;
    int[] colors;
    boolean spinning;
    int strokeWidth;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeFloat(progress);
        out.writeFloat(rotation);
        // The boolean travels as one byte, 1 for spinning and 0 otherwise; the reader takes any
        // nonzero byte as true.
        out.writeByte((byte) (spinning ? 1 : 0));
        out.writeFloat(speed);
        out.writeInt(colorIndex);
        // writeIntArray also records the length, and a null array is written as -1, which
        // createIntArray turns back into null.
        out.writeIntArray(colors);
        out.writeInt(startAngle);
        out.writeInt(duration);
        out.writeInt(strokeWidth);
    }

    public static final Creator<WheelSavedState> CREATOR
            = new Creator<WheelSavedState>() {
        public WheelSavedState createFromParcel(Parcel in) {
            return new WheelSavedState(in);
        }

        public WheelSavedState[] newArray(int size) {
            return new WheelSavedState[size];
        }
    };

    private WheelSavedState(Parcel in) {
        super(in);
        progress = in.readFloat();
        rotation = in.readFloat();
        spinning = in.readByte() != 0;
        speed = in.readFloat();
        colorIndex = in.readInt();
        if (colors == null) colors = new int[4];
        try {
            colors = in.createIntArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These three follow the colour array because the writer put them after it; reading them
        // earlier would shift every value.
        startAngle = in.readInt();
        duration = in.readInt();
        strokeWidth = in.readInt();
    }
}
