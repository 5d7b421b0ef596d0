/*
 * Lazily created singleton that starts and binds the AutostartServer service and forwards calls to
 * it through the ISocketService binder. mService stays null until onServiceConnected runs, and it
 * is cleared again on disconnect or unRegisterApp. Each forwarding method does nothing when it is
 * null. sendData and checkSocket try to bind again when the service is missing or a call throws.
 * Version type 5 skips binding.
 */
package cn.com.quarelor.ldbook.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.tools.Logger;

public class PushSDK {
	
	public static final String IS_LOGIN = "login_key";

	private static PushSDK ins = null;

	private PushSDK() {
	}

	public static PushSDK getInstance() {
		if (ins == null) {
			ins = new PushSDK();
		}
		return ins;
	}

	/**
	 * Set only by the ServiceConnection callbacks, which arrive asynchronously after bindService.
	 */
	private ISocketService mService = null;

	private Context mContext = null;

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ISocketService.Stub.asInterface(service);
		}
	};

	/**
	 * Returns true without binding for version type 5, or for a login call while already bound.
	 * Otherwise it starts the service so it outlives the binding, then returns the result of
	 * bindService.
	 */
	public boolean registerApp(boolean isLogin) {
		if (MyApp.getInstance().getVersionType()==5) {
			return true;
		}else if(isLogin&&mService!=null){
			return true;
		}
		mContext = MyApp.getInstance().getApplicationContext();
		Intent mIntent = new Intent(AutostartServer.class.getName());
		mIntent.setPackage(mContext.getPackageName());
		mContext.startService(mIntent);
		return mContext.bindService(mIntent, conn,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Returns 0 when unbound or on any exception. Otherwise it returns whatever the service's
	 * request gives for the bundle with the bytes under "data".
	 */
	public int sendData(Context context, byte[] data) {
		int result = 0;
		try {
			if (null != mService) {
				Bundle mBundle = new Bundle();
				mBundle.putByteArray("data", data);
				result = mService.request(mBundle);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
			// Rebinding does not resend this data, and the caller still receives 0.
			registerApp(false);
		}catch (Exception e2){
			e2.printStackTrace();
			Logger.e(e2.getMessage());
			registerApp(false);
		}
		return result;
	}
	//通知注销
	public void logout(Context context){
		if (MyApp.getInstance().getVersionType()!=5&&null != mService) {
			try {
				mService.logout();
			} catch (RemoteException e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			}
		}
	}
	
	public void exit(){
		if(null != mService) {
			try {
				mService.exit();
			} catch (RemoteException e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			}
		}
	}
	
	public void checkSocket(){
		if(null != mService) {
			try {
				mService.checkSocket();
			} catch (RemoteException e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			}
		}else
			registerApp(false);
	}

	public void unRegisterApp() {

        // mContext is cleared even if unbindService throws, so later calls will not unbind again
        // until registerApp runs.
        if(MyApp.getInstance().getVersionType()!=5){
            try {
                if (null != mContext) {
                    mContext.unbindService(conn);
                    mService = null;
                }
            }catch (Exception e){
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
            mContext = null;
        }
	}

}
