package cn.com.quarelor.ldbook.push;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Interface of the socket service, in the shape of an AIDL interface. The service and its
 * clients run in one process, so the Stub is a local binder: asInterface returns the service's
 * own object and calls are direct.
 */
public interface ISocketService extends IInterface {

    /**
     * Sends the bytes under "data" in the bundle. Returns 1 when they were handed to the
     * connection, 0 otherwise.
     */
    int request(Bundle bundle) throws RemoteException;

    void logout() throws RemoteException;

    void checkSocket() throws RemoteException;

    void exit() throws RemoteException;

    abstract class Stub extends Binder implements ISocketService {

        private static final String DESCRIPTOR = "cn.com.quarelor.ldbook.push.ISocketService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the service object behind the binder, or null when the binder is null or is
         * not a local ISocketService (another process).
         */
        public static ISocketService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            if (binder instanceof ISocketService) {
                return (ISocketService) binder;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISocketService) {
                return (ISocketService) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
