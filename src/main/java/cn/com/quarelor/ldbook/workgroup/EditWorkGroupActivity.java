/*
 * A screen for composing a work-group post with text, up to nine pictures, an optional location, a
 * visibility choice and mentioned people, which it uploads as one multipart POST. The picture
 * list, the location and visibility strings and the mention ids live in fields that picker
 * activities fill through onActivityResult, and that the event handler onUserEvent fills. Sending
 * runs in two steps: a background thread compresses every picture, then Handler h builds the
 * request on the main thread. Both the EventBus registration and the IMCache clearing are paired
 * across onCreate, onResume and onDestroy.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.fragment.ChooseTreeFragment;
import cn.com.quarelor.ldbook.Multi9ImageSelectorActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.RefreshWorkEvent;
import cn.com.quarelor.ldbook.event.WorkGrouptxskEvent;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.WorkGroupBiaoQianPojo;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.widget.WorkGroupPhotoDialog2;
import cn.com.quarelor.ldbook.workgroup.utils.MyTool;
import cn.com.quarelor.ntrsj.R;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.apache.http.Header;

public class EditWorkGroupActivity extends Activity implements OnClickListener {

	NameKeyStorage nks = new NameKeyStorage();
	private File mPhotoFile;
	private String mPhotoPath, currentphoto;
	private Bitmap mPhotoimg;
	
	private final static int CAMERA_CODE = 1;
	private final static int PICK_CODE = 0;

	/**
	 * Last list returned by the multi-image selector or the picture viewer; its contents are
	 * copied into imgPaths rather than shared with it.
	 */
	private ArrayList<String> mSelectPaths;
	/**
	 * One key serves several purposes: reading preselected images from the launching intent,
	 * reading results from the selector and viewer, and passing the list to the viewer.
	 */
	public static final String EXTRA_RESULT = "select_result";

	/**
	 * Filled in beforeTextChanged so that onTextChanged can cut out just the inserted text, and
	 * can restore the previous text when that text is rejected.
	 */
	private int cursorPos;
	private String inputAfterText;

	private TextView backBtn, sendBtn;
	private ImageView img1, img2, img3, img4, img5, img6, img7, img8, img9,
			txskimg;
	private LinearLayout linearImg;
	private EditText content;
	private TextView szwz;
	private TextView skyk, skyk_subtitle, txsk;

	/**
	 * Source paths of the pictures shown in the grid, in display order; initDatas lays out the
	 * tiles from its size, which runs from 0 to 9.
	 */
	private ArrayList<String> imgPaths = new ArrayList<String>();
	/**
	 * Compressed copies of imgPaths, rebuilt on every send by the background thread and read by
	 * Handler h once message 0 arrives, so the two lists line up by index.
	 */
	private ArrayList<String> imgPathsUpload = new ArrayList<String>();
	
	/**
	 * The last mention selection received through onUserEvent; null means the mention state has
	 * been cleared.
	 */
	private NoticeList targetNotice = null;
	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Not cancelable, so it stays up until the upload succeeds or fails; every path that ends a
	 * send dismisses it and enables sendBtn again.
	 */
	private Dialog loginProgressdialog;

	private static final int defaultAvatarRadiusPixels = 5;

	/**
	 * txskStr holds the comma-separated mention ids sent as "mention"; skykIdsStr and skykNamesStr
	 * hold the extra person ids and names picked in SkykActivity for visibility modes 2 and 3.
	 */
	private String txskStr = "", skykIdsStr = "", skykNamesStr = "";
	/**
	 * txskStr split on commas, passed back as "ids" so the chooser fragment opens with the current
	 * mentions.
	 */
	private String[] txskStr_array;

	/**
	 * Visibility mode sent as "shareTo": 0 shows "公开", 1 shows "私密", 2 lists the chosen names, and
	 * 3 lists them after "除了 ".
	 */
	private int indexB = 0;
	/**
	 * Both coordinates arrive as strings from the location result 1888 and are appended to the
	 * location parameter only when a place is shown.
	 */
	String lantitudeIntent = "", longtitudeIntent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_workgroup_edit);

		// Clears the selected flag on every tag the current user owns and saves each one. Without
		// this, tags selected on an earlier visit would still add their ids to "friends" in modes
		// 2 and 3.
		List<WorkGroupBiaoQianPojo> datas = new Select().from(WorkGroupBiaoQianPojo.class).where("pid=?", MyApp.getInstance().getAccount().getUserid()).execute();
		if (datas != null && datas.size() > 0) {
			for (int i = 0; i < datas.size(); i++) {
				WorkGroupBiaoQianPojo label = datas.get(i);
				label.setIsSelected(false);
				label.save();
			}
		}

		this.txskimg = (ImageView) findViewById(R.id.txskimg);
		this.linearImg = (LinearLayout) findViewById(R.id.linearImg);

		initViews();

		this.backBtn = (TextView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitEdit();
			}
		});

		// Built once and reused on every send attempt.
		loginProgressdialog = new TwDialogBuilder(this)
				.setTitle("提示").setMessage("数据上传中...")
				.setCancelable(false).setRotate().create();
		this.sendBtn = (TextView) findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A post needs either non-blank text or at least one picture. Picture-only posts
				// pass this check even when the text is empty.
				String trimmedContent = content.getText().toString().trim();
				if (trimmedContent.length() < 1 && imgPaths.size() < 1) {
					ToastUtil.showMessage(EditWorkGroupActivity.this, "发送内容不能为空");
				} else {
					String contentStr = content.getText().toString();
					// The 500-character limit counts the untrimmed text, so surrounding spaces
					// count toward it.
					if(contentStr.length()>500){
						ToastUtil.showMessage(EditWorkGroupActivity.this, "内容不能大于500字");
					} else {
						// Disabling the button blocks a second send while the first is in flight;
						// every outcome below enables it again.
						sendBtn.setEnabled(false);
						loginProgressdialog.show();

						// Compression runs off the main thread. The request itself is still built
						// in Handler h, which runs on the main thread, because the widgets are
						// read there.
						new Thread() {
							@Override
							public void run() {
								super.run();
								try {
									// 先压缩图片
									MyTool.deleteCacheFile();
									
									// Cleared first so that a retry does not stack the earlier
									// compressed copies in front of the new ones.
									imgPathsUpload.clear();
									for (int i = 0; i < imgPaths.size(); i++) {
										imgPathsUpload.add(MyTool.compressImageUpload(imgPaths.get(i)));
									}
									// Sent only after every picture has compressed, so the handler
									// sees a complete imgPathsUpload.
									h.sendEmptyMessage(0);
								} catch (Exception ex) {
									// On failure, message 1 shows the retry toast through the
									// handler while the runnable below closes the dialog and
									// enables the button.
									h.sendEmptyMessage(1);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											loginProgressdialog.dismiss();
											sendBtn.setEnabled(true);
											ToastUtil.showMessage(EditWorkGroupActivity.this, "发布失败");
										}
									});
								}
							}
						}.start();
					}
				}
			}
		});

		// Clears the IMCache selections on first creation; onResume repeats this on every return
		// to the screen.
		clearIMCache();
	}

	/**
	 * Message 0 means the compressed pictures are ready and the request can be built. Any other
	 * value only shows a failure toast.
	 */
	Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				try {
					final String contentStr = content.getText().toString();

					RequestParams params = new RequestParams();
					params.put("content", contentStr);
					String szwzStr = "";
					// The placeholder text means no place was picked, so an empty location is
					// sent. Otherwise it is "title,longitude,latitude", for example
					// "Park,116.3,39.9".
					if (szwz.getText().toString().equals("所在位置")) {
						szwzStr = "";
					} else {
						szwzStr = szwz.getText().toString() + ","
								+ longtitudeIntent + "," + lantitudeIntent;
					}
					params.put("location", szwzStr);
					params.put("shareTo", indexB + "");
					params.put("username", MyApp.getInstance().getAccount()
							.getName());
					
					// Only modes 2 and 3 carry a "friends" list. It joins the ids of every
					// selected tag with the ids picked in SkykActivity.
					if (indexB == 2 || indexB == 3) {
						String friendsid = "";
						List<WorkGroupBiaoQianPojo> allTags = new Select().from(WorkGroupBiaoQianPojo.class)
								.where("pid=?", MyApp.getInstance().getAccount().getUserid()).execute();
						for (int i = 0; i < allTags.size(); i++) {
							if (allTags.get(i).isSelected()) {
								friendsid = friendsid + allTags.get(i).getPids() + ",";
							}
						}
						// An empty friendsid does not end with a comma, so it gets a leading ","
						// and the split below produces an empty first entry; the join later skips
						// that entry.
						if (friendsid.endsWith(",")) {
							friendsid = friendsid + skykIdsStr;
						} else {
							friendsid = friendsid + "," + skykIdsStr;
						}
						
						// 去重复
						String[] idParts = friendsid.split(",");
						// The TreeSet both removes duplicates and sorts the ids as strings. For
						// example, tag ids "3,5," plus picked "5,9" give "3,5,5,9", which becomes
						// "3,5,9". Note that "10" sorts before "9".
						TreeSet set = new TreeSet();
						for (int k = 0; k < idParts.length; k++) {
							set.add(idParts[k]);
						}
						
						// Rebuilds the list from the sorted set, skipping empty ids. The empty
						// string sorts first, so the last element is non-empty whenever any real
						// id exists.
						friendsid = "";
						Object[] newIdParts = set.toArray(new String[0]);
						for (int i = 0; i < newIdParts.length; i++) {
							String id = (String) newIdParts[i];
							if (id.length() > 0) {
								if (i == newIdParts.length - 1) {
									friendsid = friendsid + id;
								} else {
									friendsid = friendsid + id + ",";
								}
							}
						}
						params.put("friends", friendsid);
					}

					// Mentioned person ids from onUserEvent, or "" when none are chosen.
					params.put("mention", txskStr);
					params.put("userid", MyApp.getInstance().getAccount().getUserid());
					// Uploads the compressed copies, not the original paths; an empty array is
					// sent for text-only posts.
					File[] files = new File[imgPathsUpload.size()];
					for (int i = 0; i < imgPathsUpload.size(); i++) {
						files[i] = new File(imgPathsUpload.get(i));
					}
					params.put("files", files);

					// Multi-picture uploads get a one-minute timeout (60000 ms).
					client.setTimeout(1 * 60 * 1000);
					client.post(EditWorkGroupActivity.this, C.NEW_BASE_URL
							+ "trueMoments/moments/shareMoment", params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] bytes) {
									try {
										sendBtn.setEnabled(true);
										loginProgressdialog.dismiss();
										String returnStr = new String(bytes);

										// Success is detected by a text search on the response
										// with spaces removed, so both "success": true and
										// "success":true match. A body that is not JSON simply
										// falls to the failure toast.
										if (returnStr.replace(" ", "").contains("\"success\":true")) {
											// 上传成功后，需要删除本地文件夹内保存的图片
											MyTool.deleteCacheFile();

											ToastUtil.showMessage(EditWorkGroupActivity.this, "上传数据成功");
											// Result code 2345, together with RefreshWorkEvent,
											// tells the caller and any subscribers that a new post
											// exists.
											setResult(2345);
											EventBus.getDefault().post(new RefreshWorkEvent());
											finish();
										} else {
											ToastUtil.showMessage(EditWorkGroupActivity.this, "上传数据失败");
										}
									} catch (Exception ex) {
										ToastUtil.showMessage(EditWorkGroupActivity.this, "解析请求返回数据异常");
										ex.printStackTrace();
									}
								}

								// Network or HTTP errors restore the button and dialog so the user
								// can retry with the same content.
								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBody, Throwable throwable) {
									sendBtn.setEnabled(true);
									loginProgressdialog.dismiss();
									ToastUtil.showMessage(EditWorkGroupActivity.this, "请求服务器失败");
								}
							});
				} catch (Exception ex) {
					// An exception while building parameters, for example a missing compressed
					// file, ends the send here, because no response callback will run.
					sendBtn.setEnabled(true);
					loginProgressdialog.dismiss();
					ToastUtil.showMessage(EditWorkGroupActivity.this, "发布异常");
					ex.printStackTrace();
				}

			} else {
				// Reached for message 1 from the compression thread.
				ToastUtil.showMessage(EditWorkGroupActivity.this, "发布失败,请稍后重试");
			}
		};
	};

	/**
	 * Asks for confirmation before closing, so both the back button and the Back key go through
	 * one dialog and nothing is discarded by accident.
	 */
	private void exitEdit() {
		new TwDialogBuilder(this)
				.setTitle(R.string.attention)
				.setMessage("退出此次编辑?")
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setNegativeButton(R.string.cancel, null).create()
				.show();
	}

	private void initViews() {
		this.content = (EditText) findViewById(R.id.content);

		// Rejects insertions that contain characters flagged by containsEmoji and puts back the
		// text as it was before the change.
		content.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// start here equals the start passed to onTextChanged, so the inserted range can
				// be recovered there.
				cursorPos = start;
				inputAfterText = s.toString();
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Insertions of one UTF-16 unit are never checked. An emoji outside the basic
				// plane takes two units (a surrogate pair), so it reaches the check below.
				if (count < 2) {
					return;
				} else {
					CharSequence input = s.subSequence(cursorPos, cursorPos
							+ count);
					if (containsEmoji(input.toString())) {
						Toast.makeText(EditWorkGroupActivity.this,
								"不支持输入Emoji表情符号", Toast.LENGTH_SHORT).show();
						// Restoring the old text fires this watcher again with the full old text;
						// that text passes the check, so the watcher does not loop.
						content.setText(inputAfterText);
					}
				}
			}

			public void afterTextChanged(Editable s) {

			}

		});

		this.szwz = (TextView) findViewById(R.id.szwz);
		this.szwz.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The location screen answers with result code 1999 or 1888, and onActivityResult
				// dispatches on those codes, not on 10990.
				Intent intent = new Intent(EditWorkGroupActivity.this, SzwzActivity.class);
				startActivityForResult(intent, 10990);
			}
		});

		this.skyk = (TextView) findViewById(R.id.skyk);
		this.skyk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current mode, mentions and picks so SkykActivity can show the
				// existing choice; it answers with result code 2008.
				Intent intent = new Intent(EditWorkGroupActivity.this, SkykActivity.class);
				intent.putExtra("model", "notice");
				intent.putExtra("mmids", txskStr);

				intent.putExtra("indexB", indexB);
				intent.putExtra("skykIdsStr", skykIdsStr);
				intent.putExtra("skykNamesStr", skykNamesStr);
				startActivityForResult(intent, 192);
			}
		});

		this.skyk_subtitle = (TextView) findViewById(R.id.skyk_subtitle);

		this.txsk = (TextView) findViewById(R.id.txsk);
		this.txsk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chooser opens as a fragment, not through startActivityForResult, so the
				// mention state here changes only in onUserEvent.
				Bundle bundle = new Bundle();
				bundle.putString("model", "notice2");
				bundle.putBoolean("checked", true);
				bundle.putStringArray("ids", txskStr_array);
				FragmentUtil.navigateToInNewFragment(EditWorkGroupActivity.this, ChooseTreeFragment.class, bundle);
			}
		});

		// Tapping the avatar row reopens the same chooser with the current mentions checked.
		linearImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("mmids", "zxcxzczxcz");
				bundle.putString("model", "notice2");
				bundle.putBoolean("checked", true);
				bundle.putStringArray("ids", txskStr_array);
				FragmentUtil.navigateToInNewFragment(EditWorkGroupActivity.this, ChooseTreeFragment.class, bundle);
			}
		});

		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		img4 = (ImageView) findViewById(R.id.img4);
		img5 = (ImageView) findViewById(R.id.img5);
		img6 = (ImageView) findViewById(R.id.img6);
		img7 = (ImageView) findViewById(R.id.img7);
		img8 = (ImageView) findViewById(R.id.img8);
		img9 = (ImageView) findViewById(R.id.img9);
		
		// Images preselected by the caller. When the extra is absent the list stays empty, and
		// initDatas shows only the default add tile.
		ArrayList<String> preselected = getIntent().getStringArrayListExtra(EXTRA_RESULT);
		if (preselected != null) {
			imgPaths = preselected;
		}
		initDatas();
	}

	/**
	 * No camera tile and at most 9 picks. The result comes back as request 3040 and replaces the
	 * whole list.
	 */
	protected void doSelectMultiPhoto() {
		boolean showCamera = false;
		int maxNum = 9;
		int selectedMode = Multi9ImageSelectorActivity.MODE_MULTI;

		Intent intent = new Intent(EditWorkGroupActivity.this, Multi9ImageSelectorActivity.class);
		intent.putExtra("show_camera", showCamera);
		intent.putExtra("max_select_count", maxNum);
		intent.putExtra("select_count_mode", selectedMode);
		// Passing the current paths lets the selector start from what is already shown, so a
		// re-pick can remove pictures as well as add them.
		if (imgPaths != null && imgPaths.size() > 0) {
			intent.putExtra("default_list", imgPaths);
		}
		startActivityForResult(intent, 3040);
	}

	/**
	 * Decodes a small preview for a grid tile, or returns null when the file cannot be opened or
	 * decoded.
	 */
	private Bitmap getImageBitmap(String imgPath){
		Bitmap bitmap = null;
		try {
			InputStream in;
			in = new FileInputStream(new File(imgPath));
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// Subsampling by 10 and using RGB_565 (2 bytes per pixel) keeps nine previews small in
			// memory; the full file is left for compression at send time.
			options.inSampleSize = 10;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Result codes are checked before request codes: 1999 clears the location, 1888 sets it,
		// and 2008 sets visibility. Any other code except 9996 falls through to the request
		// switch.
		if (resultCode == 1999) {
			Drawable drawable = getResources().getDrawable(R.drawable.imszwznormal); 
			szwz.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null); 
			szwz.setText("所在位置");
		} else if (resultCode == 1888) {
			Drawable drawable = getResources().getDrawable(R.drawable.imszwzsel); 
			szwz.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null); 
			String titleIntent = intent.getStringExtra("title");
			intent.getStringExtra("desc");
			lantitudeIntent = intent.getStringExtra("latitude");
			longtitudeIntent = intent.getStringExtra("lontitude");
			
			szwz.setText(titleIntent);
			
		} else if (resultCode == 2008) {
			// Mode and picks from SkykActivity. The tag selections themselves are read back from
			// the database, so the picker has to save them before returning.
			skykIdsStr = intent.getStringExtra("skykIdsStr");
			skykNamesStr = intent.getStringExtra("skykNamesStr");
			indexB = intent.getIntExtra("index", 0);
			// Mode 0 shows the normal icon; every other mode shows the selected icon.
			if (indexB == 0) {
				skyk_subtitle.setText("公开");
				Drawable drawable = getResources().getDrawable(R.drawable.imskyknormal); 
				skyk.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null); 
			} else if (indexB == 1) {
				Drawable drawable = getResources().getDrawable(R.drawable.imskyksel); 
				skyk.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
				skyk_subtitle.setText("私密");
			} else {
				// Modes 2 and 3 build a label from the names of the selected tags followed by the
				// picked names, then trim one trailing comma. For example, tag A and picks
				// "Li,Wang" give "A,Li,Wang".
				Drawable drawable = getResources().getDrawable(R.drawable.imskyksel); 
				skyk.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
				
				List<WorkGroupBiaoQianPojo> allTags = new Select().from(WorkGroupBiaoQianPojo.class)
						.where("pid=?", MyApp.getInstance().getAccount().getUserid())
						.execute();
				List<WorkGroupBiaoQianPojo> selectedTags = new ArrayList<WorkGroupBiaoQianPojo>();
				for (int i = 0; i < allTags.size(); i++) {
					if (allTags.get(i).isSelected()) {
						selectedTags.add(allTags.get(i));
					}
				}
				
				String descStr = "";
				for (int i = 0; i < selectedTags.size(); i++) {
					descStr = descStr + selectedTags.get(i).getName() + ",";
				}
				descStr = descStr + skykNamesStr;
				if (descStr.endsWith(",")) {
					descStr = descStr.substring(0, descStr.length() - 1);
				}
				
				// Mode 2 shows the list as is; mode 3 prefixes it with "除了 ".
				if (indexB == 2) {
					skyk_subtitle.setText(descStr);
				} else {
					skyk_subtitle.setText("除了 " + descStr);
				}
			}
		} else if (resultCode != 9996) {
			// Cancelled results (code 0) also reach this switch, so each case checks its own
			// result before changing imgPaths.
			switch (requestCode) {
			case 3023:
				// The camera creates the file before it starts, so the file also exists after a
				// cancel. The path is added only on RESULT_OK.
				if (resultCode == RESULT_OK && new File(tempImgPath).exists()) {
					imgPaths.add(tempImgPath);
					initDatas();
				}
				break;
				
			case 3040:
				// Clears and refills the list in place rather than replacing it, so imgPaths stays
				// the same list object.
				if (intent != null) {
					imgPaths.clear();
					mSelectPaths = intent.getStringArrayListExtra(EXTRA_RESULT);
					imgPaths.addAll(mSelectPaths);
					initDatas();
				}
				break;
				
			case 2999:
				// The picture viewer returns the list as it stands after viewing, and that list
				// replaces the grid contents.
				imgPaths.clear();
				mSelectPaths = intent.getStringArrayListExtra(EXTRA_RESULT);
				imgPaths.addAll(mSelectPaths);
				initDatas();
				break;
			}
		}
		// Runs after the local handling, so the platform still forwards results to the activity's
		// fragments.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Decodes currentphoto into mPhotoimg so the longer side is about 1024 pixels or less. It
	 * reads only the bounds first, then does the real decode.
	 */
	private void reSizephoto() {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(currentphoto, op);

		int FinalSize = 1024;
		double tempOfTargetWidth, tempOfTargetHeight;
		// For example, a 4000x3000 image gives 3.91 and 2.93, so inSampleSize = ceil(3.91) = 4.
		// Images at most 1024 pixels on each side keep a sample size of 1.
		tempOfTargetWidth = op.outWidth / (double) FinalSize;
		tempOfTargetHeight = op.outHeight / (double) FinalSize;
		op.inSampleSize = Math.max(1, (int) Math.ceil(Math.max(
				tempOfTargetWidth, tempOfTargetHeight)));
		op.inJustDecodeBounds = false;

		mPhotoimg = BitmapFactory.decodeFile(currentphoto, op);
	}

	/**
	 * The camera writes into a file created beforehand, and request 3023 adds that path when the
	 * camera returns RESULT_OK and the file exists.
	 */
	protected void doTakePhoto() {
		Intent picIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		picIntent.putExtra("android.intent.extra.videoQuality",1);
		// The path is kept in tempImgPath because the camera result carries no data when
		// EXTRA_OUTPUT is set, so case 3023 needs it.
		tempImgPath = FileUtil.tempPicPath();
		File photo = new File(tempImgPath);
		try {
			photo.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
		// A file URI tells the camera where to write the full-size picture.
		picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		startActivityForResult(picIntent, 3023);
	}

	/**
	 * Every view listener is set individually; this switch has no cases and does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * The Back key goes through the same confirmation as the back button and is consumed. All
	 * other keys keep their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK) {
			exitEdit();
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	/**
	 * Set on whichever tile follows the last picture. Choice 0 starts the camera and choice 1
	 * starts the multi-selector.
	 */
	View.OnClickListener addImgListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			WorkGroupPhotoDialog2 workGroupPhotoDialog= new WorkGroupPhotoDialog2(EditWorkGroupActivity.this, R.style.newdialog, new WorkGroupPhotoDialog2.OnSelListener() {

				@Override
				public void sel(int sel) {
					if (sel == 0) {
						doTakePhoto();
					} else if (sel == 1) {
						doSelectMultiPhoto();
					}
				}

			});
			workGroupPhotoDialog.show();
		}
	};
	
	/**
	 * Opens the viewer at the tapped picture; its result, request 2999, replaces imgPaths.
	 */
	View.OnClickListener lookImgListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Tags are 1-based and the viewer's index is 0-based: tag 3 opens picture index 2.
			int index = (Integer) view.getTag();
			
			Intent intent = new Intent(EditWorkGroupActivity.this, WorkGroupViewPagerActivity.class);
			intent.putStringArrayListExtra(EXTRA_RESULT, imgPaths);
			intent.putExtra("index", index - 1);
			startActivityForResult(intent, 2999);
		}
	};
	
	/**
	 * Redraws the nine-tile grid from imgPaths. Called after every change to the list, it decodes
	 * every preview again each time.
	 */
	private void initDatas() {
		img2.setVisibility(View.GONE);
		img3.setVisibility(View.GONE);
		img4.setVisibility(View.GONE);
		img5.setVisibility(View.GONE);
		img6.setVisibility(View.GONE);
		img7.setVisibility(View.GONE);
		img8.setVisibility(View.GONE);
		img9.setVisibility(View.GONE);
		
		// Fixed tags 1 to 9 give lookImgListener each tile's position.
		img1.setTag(1);
		img2.setTag(2);
		img3.setTag(3);
		img4.setTag(4);
		img5.setTag(5);
		img6.setTag(6);
		img7.setTag(7);
		img8.setTag(8);
		img9.setTag(9);
		
		// Every tile first gets the view listener; the add tile then replaces it with
		// addImgListener, so tile n+1 adds a picture instead of opening one.
		img1.setOnClickListener(lookImgListener);
		img2.setOnClickListener(lookImgListener);
		img3.setOnClickListener(lookImgListener);
		img4.setOnClickListener(lookImgListener);
		img5.setOnClickListener(lookImgListener);
		img6.setOnClickListener(lookImgListener);
		img7.setOnClickListener(lookImgListener);
		img8.setOnClickListener(lookImgListener);
		img9.setOnClickListener(lookImgListener);
		
		// With n pictures, tiles 1 to n show previews, tile n+1 shows the add icon, and the rest
		// stay hidden. For example, with 3 pictures img4 is the add tile and img5 to img9 are
		// hidden. img1 is never hidden.
		if (imgPaths != null && imgPaths.size() == 0) {
			img1.setImageResource(R.drawable.addwg);
			img1.setOnClickListener(addImgListener);
		} else if (imgPaths != null && imgPaths.size() == 1) {
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageResource(R.drawable.addwg);
			img2.setOnClickListener(addImgListener);
		} else if (imgPaths != null && imgPaths.size() == 2) {
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
			img3.setVisibility(View.VISIBLE);
			img3.setImageResource(R.drawable.addwg);
			img3.setOnClickListener(addImgListener);
		} else if (imgPaths != null && imgPaths.size() == 3) {
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
			img3.setVisibility(View.VISIBLE);
			img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
			img4.setVisibility(View.VISIBLE);
			img4.setImageResource(R.drawable.addwg);
			img4.setOnClickListener(addImgListener);
		} else if (imgPaths != null && imgPaths.size() == 4) {
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
			img3.setVisibility(View.VISIBLE);
			img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
			img4.setVisibility(View.VISIBLE);
			img4.setImageBitmap(getImageBitmap(imgPaths.get(3)));
			img5.setVisibility(View.VISIBLE);
			img5.setImageResource(R.drawable.addwg);
			img5.setOnClickListener(addImgListener);
		} else if (imgPaths != null && imgPaths.size() == 5) {
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
			img3.setVisibility(View.VISIBLE);
			img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
			img4.setVisibility(View.VISIBLE);
			img4.setImageBitmap(getImageBitmap(imgPaths.get(3)));
			img5.setVisibility(View.VISIBLE);
			img5.setImageBitmap(getImageBitmap(imgPaths.get(4)));
			img6.setVisibility(View.VISIBLE);
			img6.setImageResource(R.drawable.addwg);
			img6.setOnClickListener(addImgListener);
		} else if (imgPaths != null && imgPaths.size() == 6) {
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
			img3.setVisibility(View.VISIBLE);
			img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
			img4.setVisibility(View.VISIBLE);
			img4.setImageBitmap(getImageBitmap(imgPaths.get(3)));
			img5.setVisibility(View.VISIBLE);
			img5.setImageBitmap(getImageBitmap(imgPaths.get(4)));
			img6.setVisibility(View.VISIBLE);
			img6.setImageBitmap(getImageBitmap(imgPaths.get(5)));
			img7.setVisibility(View.VISIBLE);
			img7.setImageResource(R.drawable.addwg);
			img7.setOnClickListener(addImgListener);
		} else if (imgPaths != null && imgPaths.size() == 7) {
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
			img3.setVisibility(View.VISIBLE);
			img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
			img4.setVisibility(View.VISIBLE);
			img4.setImageBitmap(getImageBitmap(imgPaths.get(3)));
			img5.setVisibility(View.VISIBLE);
			img5.setImageBitmap(getImageBitmap(imgPaths.get(4)));
			img6.setVisibility(View.VISIBLE);
			img6.setImageBitmap(getImageBitmap(imgPaths.get(5)));
			img7.setVisibility(View.VISIBLE);
			img7.setImageBitmap(getImageBitmap(imgPaths.get(6)));
			img8.setVisibility(View.VISIBLE);
			img8.setImageResource(R.drawable.addwg);
			img8.setOnClickListener(addImgListener);
		} else if (imgPaths != null && imgPaths.size() == 8) {
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
			img3.setVisibility(View.VISIBLE);
			img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
			img4.setVisibility(View.VISIBLE);
			img4.setImageBitmap(getImageBitmap(imgPaths.get(3)));
			img5.setVisibility(View.VISIBLE);
			img5.setImageBitmap(getImageBitmap(imgPaths.get(4)));
			img6.setVisibility(View.VISIBLE);
			img6.setImageBitmap(getImageBitmap(imgPaths.get(5)));
			img7.setVisibility(View.VISIBLE);
			img7.setImageBitmap(getImageBitmap(imgPaths.get(6)));
			img8.setVisibility(View.VISIBLE);
			img8.setImageBitmap(getImageBitmap(imgPaths.get(7)));
			img9.setVisibility(View.VISIBLE);
			img9.setImageResource(R.drawable.addwg);
			img9.setOnClickListener(addImgListener);
		} else if (imgPaths != null && imgPaths.size() == 9) {
			// With nine pictures every tile holds a preview and no add tile remains, which matches
			// the selector's limit of 9.
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
			img3.setVisibility(View.VISIBLE);
			img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
			img4.setVisibility(View.VISIBLE);
			img4.setImageBitmap(getImageBitmap(imgPaths.get(3)));
			img5.setVisibility(View.VISIBLE);
			img5.setImageBitmap(getImageBitmap(imgPaths.get(4)));
			img6.setVisibility(View.VISIBLE);
			img6.setImageBitmap(getImageBitmap(imgPaths.get(5)));
			img7.setVisibility(View.VISIBLE);
			img7.setImageBitmap(getImageBitmap(imgPaths.get(6)));
			img8.setVisibility(View.VISIBLE);
			img8.setImageBitmap(getImageBitmap(imgPaths.get(7)));
			img9.setVisibility(View.VISIBLE);
			img9.setImageBitmap(getImageBitmap(imgPaths.get(8)));
		} else {
			// Reached only when imgPaths is null or holds more than nine paths. img1 then shows a
			// different icon but still acts as the add tile.
			img1.setImageResource(R.drawable.ic_notice_img);
			img1.setOnClickListener(addImgListener);
		}
	}

	/**
	 * Unregisters from EventBus, which pairs with the registration in onCreate so no events reach
	 * a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		IMCache.getInstance().clearCheckRequest1();
		IMCache.getInstance().clearSecondRequest1();
	}

	/**
	 * Runs again on every return from a picker, resetting the IMCache selections and the stored
	 * "choose" value to "0".
	 */
	@Override
	protected void onResume() {
		super.onResume();
		clearIMCache();
		UpdateMember("0");
	}

	/**
	 * Always delivered on the main thread, so it can rebuild the avatar row directly.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(WorkGrouptxskEvent event) {
		targetNotice = event.getNoticeList();
		if (targetNotice != null) {
			Drawable drawable = getResources().getDrawable(R.drawable.imtxsksel); 
			txsk.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null); 

			if (targetNotice.getPersonNames().length() > 0) {
				System.out.println(targetNotice.getPersonNames());
				System.out.println(targetNotice.getPersonNames());
				System.out.println(targetNotice.getPersonNames());
				System.out.println(targetNotice.getPersonNames());
				System.out.println(targetNotice.getPersonNames());
				System.out.println(targetNotice.getPersonNames());
				System.out.println(targetNotice.getPersonNames());
			}

			// Removes the avatars first so that repeated events do not pile up icons.
			linearImg.removeAllViews();
			// The ids arrive as a bracketed, quoted list. For example, ["12","34"] becomes
			// "12,34", which is sent as "mention" and also split for the chooser.
			txskStr = targetNotice.getTids().replace("[", "").replace("]", "")
					.replaceAll("\"", "");
			txskStr_array = txskStr.split(",");

			String[] tids = targetNotice.getTids().replace("[", "")
					.replace("]", "").replaceAll("\"", "").split(",");
			// Each id is looked up in the local PersonPojo table and shown as a 30 dp avatar with
			// small top and right margins.
			for (int i = 0; i < tids.length; i++) {
				PersonPojo row = new Select().from(PersonPojo.class)
						.where("pid=?", tids[i]).executeSingle();

				ImageView icon_view = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						Utils.convertDIP2PX(this, 30),
						Utils.convertDIP2PX(this, 30));
				params.topMargin = Utils.convertDIP2PX(this, 6);
				params.rightMargin = Utils.convertDIP2PX(this, 3);
				icon_view.setLayoutParams(params);
				// Uses the stored icon URL when present. Otherwise it draws the person's name as a
				// bitmap in the title color.
				if (!TextUtils.isEmpty(row.getIcon())) {
					ImageLoader.getInstance().displayImage(row.getIcon(),
							icon_view, AvatarUtil.getAvatarImageOptions(
									R.drawable.people_icon,
									defaultAvatarRadiusPixels));
				} else {
					icon_view.setImageBitmap(BitmapUtils.textAsBitmap(this,
							R.color.title_bg, row.getName(), 250));
				}

				linearImg.addView(icon_view);
			}

		} else {
			linearImg.removeAllViews();
			txskStr = "";
			
			Drawable drawable = getResources().getDrawable(R.drawable.imtxsknormal); 
			txsk.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null); 
		}
	}

	/**
	 * Path of the pending camera output, set in doTakePhoto and read when request 3023 returns.
	 */
	private String tempImgPath;

	/**
	 * 更新数据库中联系人是否被点击的属性
	 */
	public void UpdateMember(String choose) {

		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();

		// Applies the value to the current account's user id, scoped by the account's cid and vid.
		EmployeePojo.updateEmployeePojoChoose(cid, vid, choose, MyApp.getInstance().getAccount().getUserid());
	}

	/**
	 * Resets four IMCache selections; onDestroy clears two other request caches.
	 */
	public void clearIMCache() {
		// 清空缓存
		IMCache.getInstance().clearCheckRequest();
		IMCache.getInstance().clearSecondRequest();
		IMCache.getInstance().clearAddmenberModel();
		IMCache.getInstance().ClearchoosedeptMap();

	}

	// 检测是否有emoji字符
	public static boolean containsEmoji(String source) {
		// Returns true as soon as any char falls outside the ranges accepted by isEmojiCharacter.
		// This includes surrogate halves (0xD800 to 0xDFFF), so any character above the basic
		// plane, such as most emoji, is flagged.
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (!isEmojiCharacter(codePoint)) { // 如果不能匹配,则该字符是Emoji表情
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否是普通字符（非Emoji）
	 * 
	 * @param codePoint
	 *            比较的单个字符
	 */
	private static boolean isEmojiCharacter(char codePoint) {
		// Accepts NUL, tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD. So other control
		// characters, surrogate halves, 0xFFFE and 0xFFFF all make containsEmoji return true.
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
				|| (codePoint == 0xD)
				|| ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}
	
}
