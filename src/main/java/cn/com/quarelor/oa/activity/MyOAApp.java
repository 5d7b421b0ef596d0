/*
 * Holds the app-wide singleton that the host Application creates through the static onCreate, and
 * uses it as a shared store for the logged-in account, cookies, a thread pool and a few screen
 * values. onCreate builds the instance and starts the speech SDK and the word module. It then
 * configures the image loader and the OkHttp client that OkHttpUtils uses. The account is cached
 * in memory and also kept in the oa_preference file as a Base64 string of the serialized
 * PersonModel, so getAccount can restore it after a restart.
 */
package cn.com.quarelor.oa.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.tools.AuthImageDownloader;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.word.activity.MyApplication;

import com.activeandroid.ActiveAndroid;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.cookie.CookieJarImpl;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyOAApp {
	/**
	 * Used in initHttp for the connect, read and write timeouts, in milliseconds, so each one
	 * waits up to 30 seconds.
	 */
	private static final int NETWORK_TIMEOUT = 30000;
	private static MyOAApp app;
	private PersistentCookieStore cookieStore;
	private Application myapp;

	/**
	 * Returns null until onCreate has run, so callers must not use it before the Application has
	 * started this class.
	 */
	public static MyOAApp getInstance() {
		return app;

	}

	private MyOAApp(Application app) {
		myapp = app;
	}

	public Application getAPP() {
		return myapp;
	}

	/**
	 * Images are fetched through AuthImageDownloader and held in memory at no more than 480 by
	 * 800. LIFO order loads the most recently requested image first.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSizePercentage(13)
				.memoryCacheSize(2 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new AuthImageDownloader(context)).build();
		ImageLoader.getInstance().init(config);
	}

	public static void onCreate(Application app) {
		// The instance is created only on the first call. Later calls keep the first Application
		// but still rerun the library setup below.
		if (MyOAApp.app == null) {
			MyOAApp.app = new MyOAApp(app);
		}
        SpeechUtility.createUtility(app, "appid=YOUR_IFLYTEK_APPID");
		MyApplication.init(app, Constant.getValue("APP_NAME"));

		initImageLoader(app.getApplicationContext());

		initHttp(app);

		// DEVICE is set only when the app name contains the given text: "0" if the manufacturer
		// string contains the checked marker, "1" otherwise.
		if(Constant.APP().contains("连云港")){
			if(Build.MANUFACTURER.contains("EREN")){
				Constant.putValue("DEVICE", "0");
			}else{
				Constant.putValue("DEVICE", "1");
			}
		}
	}

	public static void initHttp(Context context){
		// The cookie jar is backed by a PersistentCookieStore on this context, and the client
		// built from it becomes the one OkHttpUtils uses for its requests.
		CookieJarImpl cookieJar = new CookieJarImpl(new PersistentCookieStore(context));

		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.cookieJar(cookieJar)
				.connectTimeout(NETWORK_TIMEOUT, TimeUnit.MILLISECONDS)
				.readTimeout(NETWORK_TIMEOUT, TimeUnit.MILLISECONDS)
				.writeTimeout(NETWORK_TIMEOUT, TimeUnit.MILLISECONDS);

		OkHttpClient okHttpClient = builder.build();
		OkHttpUtils.initClient(okHttpClient);
	}

	public static void onTerminate() {
		ActiveAndroid.dispose();
		// The pool may never have been created, hence the null check. After shutdown,
		// getExcutorService creates a new pool on its next call.
		if (executorService != null) {
			executorService.shutdown();
		}
	}

	/**
	 * 全局线程池对象
	 */
	private static ExecutorService executorService;

	public ExecutorService getExcutorService() {
		// The pool is static and shared by every caller. It is created lazily with 10 threads and
		// replaced whenever it has been shut down.
		if (executorService == null || executorService.isShutdown()) {
			executorService = Executors.newFixedThreadPool(10);
		}
		return executorService;
	}

	private PersonModel model;

	/**
	 * 获取用户信息
	 */
	public PersonModel getAccount() {
		if (model != null) {
			return model;
		}
		String userStr = myapp.getApplicationContext()
				.getSharedPreferences("oa_preference", Context.MODE_PRIVATE)
				.getString("login", "");
		byte[] userByte = Base64.decode(userStr.getBytes(), Base64.DEFAULT);
		ByteArrayInputStream bis = null;
		ObjectInputStream ois = null;
		try {
			bis = new ByteArrayInputStream(userByte);
			ois = new ObjectInputStream(bis);
			model = (PersonModel) ois.readObject();
		} catch (Exception e) {
			model = new PersonModel();
			model.setUserId("");
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return model;
	}

	public void setAccount(PersonModel model) {
		// The model is written in the same form getAccount reads back: Java serialization, then
		// Base64, stored synchronously under "login" with commit.
		if (model != null) {
			SharedPreferences loginshare = myapp
					.getApplicationContext().getSharedPreferences("oa_preference",Context.MODE_PRIVATE);
			ByteArrayOutputStream bos = null;
			ObjectOutputStream oos = null;
			try {
				bos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(bos);
				oos.writeObject(model);
				String loginMsg = new String(Base64
						.encode(bos.toByteArray(), Base64.DEFAULT));
				loginshare.edit().putString("login", loginMsg).commit();
			} catch (Exception e) {
			} finally {
				try {
					if (oos != null) {
						oos.flush();
						oos.close();
					}
					if (bos != null) {
						bos.close();
					}
				} catch (Exception e) {
				}
			}

		} else {
			// Passing null removes the stored login and clears the cache, so the next getAccount
			// falls back to the empty placeholder.
			SharedPreferences loginshare = myapp
                    .getApplicationContext().getSharedPreferences("oa_preference",Context.MODE_PRIVATE);
			loginshare.edit().remove("login").commit();
		}
		this.model = model;
	}

	/**
	 * 设置cookie保存
	 */
	public void setCookieStore(PersistentCookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}

	/**
	 * 获取cookie保存
	 */
	public PersistentCookieStore getCookieStore() {
		return this.cookieStore;
	}

	/**
	 * -1 marks "not loaded yet". The offset is then read from LOGIN_PREFERENCE once and cached,
	 * and a missing key gives 0.
	 */
	private long timeDiff = -1;

	public long getTimeDiff() {
		if (timeDiff == -1) {
			timeDiff = myapp.getSharedPreferences(
					"LOGIN_PREFERENCE", Context.MODE_PRIVATE).getLong(
					"time_key", 0);
		}
		return timeDiff;
	}

	/**
	 * 获取当前的时间
	 */
	public long getCurrentTime() {
		String tzId = TimeZone.getDefault().getID();
		// Subtracts the stored offset and the zone's raw UTC offset, which ignores daylight
		// saving. With a raw offset of 28,800,000 ms and a stored difference of 5,000 ms, the
		// result is now minus 28,805,000 ms.
		return System.currentTimeMillis() - getTimeDiff()
				- TimeZone.getTimeZone(tzId).getRawOffset();
	}

	private List<PersonModel> schedulePerson;

	public List<PersonModel> getSchedulePerson() {
		return schedulePerson;
	}

	public void setSchedulePerson(List<PersonModel> schedulePerson) {
		this.schedulePerson = schedulePerson;
	}

	private List<PersonModel> taskPerson;

	public List<PersonModel> getTaskPerson() {
		return taskPerson;
	}

	public void setTaskPerson(List<PersonModel> taskPerson) {
		this.taskPerson = taskPerson;
	}

	private String document;

	public String getDocument() {
		// A null or empty value falls back to "DOCUMENTS".
		if (TextUtils.isEmpty(document)) {
			return "DOCUMENTS";
		}
		return document;
	}

	public void setDocument(String document) {
		this.document = document;
	}

	private int drawableId;

	public int getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}
}
