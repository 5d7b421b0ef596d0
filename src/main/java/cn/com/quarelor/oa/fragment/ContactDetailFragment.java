/*
 * Shows one contact passed as the "model" argument: its name and position in the header, and each
 * non-empty phone number as a row built once in onCreate. Tapping a row calls that number; on
 * newer Android versions the call permission is requested first and the call is retried once it is
 * granted. Unless type is 2, a toolbar action offers to copy the contact into the device's
 * contacts after a confirmation.
 */
package cn.com.quarelor.oa.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.ContactDetailAdapter;
import cn.com.quarelor.oa.models.ContactDetailItem;
import cn.com.quarelor.oa.models.ContactModel;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailFragment extends BaseFragment {

	private ContactModel contactModel;
	private ContactDetailAdapter detailAdapter;
	private int type;
	/**
	 * Number from the last tapped row, kept so that comm() can place the call again once the
	 * permission arrives.
	 */
	private String text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contactModel = (ContactModel) getArguments().getSerializable("model");
		type = getArguments().getInt("type");
		// The listener field is initialized during construction, so it already exists when it is
		// passed to the adapter here.
		detailAdapter = new ContactDetailAdapter(getActivity(), listener);
		initAdapterData();
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The row view carries its ContactDetailItem as the tag; a view without one is
			// ignored.
			ContactDetailItem item = (ContactDetailItem) v.getTag();
			if (item != null) {
				text = item.getValue();
				comm();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHomeAction(new ActionBar.Action() {
			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}

			@Override
			public void performAction(View view) {
				onBackPressed();
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public String getTitleMsg() {
				return getString(R.string.oa_contact_detail);
			}
		});
		// Type 2 gets no import action.
		if (type != 2)
			addRightAction(new ActionBar.Action() {

				@Override
				public int getDrawable() {
					return R.drawable.oa_ic_add_local_contact;
				}

				@Override
				public void performAction(View view) {
					new TwDialogBuilder(getActivity())
							.setTitle(R.string.oa_attention)
							.setMessage(R.string.oa_import_local)
							.setPositiveButton(R.string.oa_ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Skipped when Utils.isFastClick() reports a rapid
											// repeat, so one confirmation does not import the
											// contact twice.
											if (!Utils.isFastClick())
												insertContact();
										}
									})
							.setNegativeButton(R.string.oa_cancel, null)
							.create().show();
				}

				@Override
				public String getTitle() {
					return null;
				}

				@Override
				public String getTitleMsg() {
					return null;
				}
			});
		View ll = inflater.inflate(R.layout.oa_contact_detail, container, false);
		TextView tv = (TextView) ll.findViewById(R.id.title);
		tv.setText(contactModel.getName());
		TextView tt = (TextView) ll.findViewById(R.id.text);
		tt.setText(contactModel.getPosition());
		ListView lv = (ListView) ll.findViewById(android.R.id.list);
		lv.setAdapter(detailAdapter);
		return ll;
	}
	
	private void insertContact() {
		// saveToContact takes a list, so the single contact is wrapped in one.
		List<ContactModel> list = new ArrayList<>();
		list.add(contactModel);
		boolean saved = ContactModel.saveToContact(list, getActivity());
		if (saved)
			showToast(getString(R.string.oa_import_local_done));
		else
			showToast(getString(R.string.oa_import_fail));
	}

	/**
	 * Adds rows in a fixed order and skips empty values: office numbers (kind 0), then home and
	 * fax, then mobiles (kind 1) labeled by operator name. A short number is labeled with the
	 * short form of its full mobile's operator name. For example, a contact with only a mobile and
	 * its short number yields two kind-1 rows.
	 */
	private void initAdapterData() {
		List<ContactDetailItem> list = new ArrayList<>();
		if (!TextUtils.isEmpty(contactModel.getOffice1())) {
			ContactDetailItem item = new ContactDetailItem(0, getString(R.string.oa_office), contactModel.getOffice1());
			list.add(item);
		}
		if (!TextUtils.isEmpty(contactModel.getS_office1())) {
			ContactDetailItem item = new ContactDetailItem(0, getString(R.string.oa_office), contactModel.getS_office1());
			list.add(item);
		}
		if (!TextUtils.isEmpty(contactModel.getOffice2())) {
			ContactDetailItem item = new ContactDetailItem(0, getString(R.string.oa_office), contactModel.getOffice2());
			list.add(item);
		}
		if (!TextUtils.isEmpty(contactModel.getS_office2())) {
			ContactDetailItem item = new ContactDetailItem(0, getString(R.string.oa_office), contactModel.getS_office2());
			list.add(item);
		}
		if (!TextUtils.isEmpty(contactModel.getHome())) {
			ContactDetailItem item = new ContactDetailItem(0, getString(R.string.oa_home), contactModel.getHome());
			list.add(item);
		}
		if (!TextUtils.isEmpty(contactModel.getFaxNumber())) {
			ContactDetailItem item = new ContactDetailItem(0, getString(R.string.oa_fax), contactModel.getFaxNumber());
			list.add(item);
		}
		if (!TextUtils.isEmpty(contactModel.getMobile())) {
			String text = contactModel.getMobile();
			ContactDetailItem item = new ContactDetailItem(1, ContactModel.getOperatorName(text), text);
			list.add(item);
		}
		if (!TextUtils.isEmpty(contactModel.getS_mobile())) {
			ContactDetailItem item = new ContactDetailItem(1, ContactModel.getShort(ContactModel.getOperatorName(contactModel.getMobile())), contactModel.getS_mobile());
			list.add(item);
		}
		if (!TextUtils.isEmpty(contactModel.getMobile2())) {
			String text = contactModel.getMobile2();
			ContactDetailItem item = new ContactDetailItem(1, ContactModel.getOperatorName(text), text);
			list.add(item);
		}
		if (!TextUtils.isEmpty(contactModel.getS_mobile2())) {
			ContactDetailItem item = new ContactDetailItem(1, ContactModel.getShort(ContactModel.getOperatorName(contactModel.getMobile2())), contactModel.getS_mobile2());
			list.add(item);
		}
		detailAdapter.addAll(list);
	}
	
	private void comm() {
		// From API 23 the call permission is granted at runtime. If it is missing, it is requested
		// with code 1 and the call waits for onRequestPermissionsResult; older versions hold the
		// permission from install.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] mPermissionList = new String[] {
					android.Manifest.permission.CALL_PHONE };
			for (String perm : mPermissionList) {
				if (getActivity().checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(mPermissionList, 1);
					return;
				}
			}
		}
		Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + text));
		startActivity(i);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only the first result and request code 1 are checked; a denial does nothing.
		if (grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& requestCode == 1) {
				comm();
			}
		}
	}
}
