package android.os.storage;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the framework's hidden mount service interface of Android 7 and earlier (the SMDT
 * ROM's framework; SDK 35, the build's Android, has IStorageManager instead): unmountVolume over
 * the "mount" binder, sent on to IStorageManager's unmount when that is what the binder is.
 */
public interface IMountService extends IInterface {

    void unmountVolume(String mountPoint, boolean force, boolean removeEncryption) throws RemoteException;

    abstract class Stub {
        public static IMountService asInterface(IBinder obj) {
            final IStorageManager storage = IStorageManager.Stub.asInterface(obj);
            return new IMountService() {
                @Override
                public void unmountVolume(String mountPoint, boolean force, boolean removeEncryption) throws RemoteException {
                    for (VolumeInfo volume : storage.getVolumes(0)) {
                        if (volume.path != null && volume.path.equals(mountPoint)) {
                            storage.unmount(volume.id);
                        }
                    }
                }

                @Override
                public IBinder asBinder() {
                    return obj;
                }
            };
        }
    }
}
