/*
 * Keeps one ImagePickerComponent for the whole process, created lazily on the first getComponent
 * call while holding the INSTANCE lock, so concurrent first calls still build just one. The
 * application context is stored when available, and later calls ignore their context argument.
 */
package image.picker;

import android.content.Context;

public final class ImagePickerComponentHolder {
    public static final ImagePickerComponentHolder INSTANCE;
    public ImagePickerComponent component;

    static {
        ImagePickerComponentHolder holder = new ImagePickerComponentHolder();
        holder.component = null;
        INSTANCE = holder;
    }

    public static ImagePickerComponent getComponent(Context context) {
        ImagePickerComponentHolder holder = INSTANCE;
        ImagePickerComponent result;
        synchronized (holder) {
            if (holder.component == null) {
                Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                holder.component = new ImagePickerComponent(appContext, false);
            }
            result = holder.component;
        }
        return result;
    }
}
