/*
 * Builds one of two screens in code, chosen by the index extra in onCreate. The dialer keeps the
 * typed digits in numberView and sends every change through setNumber. setNumber switches the list
 * between the device call log and the people matching the digits. Tapping a row or the dial button
 * places a call through call. The phone book reads the device contacts, gives each an index letter
 * from its spelling and sorts by that letter. A side bar jumps to a letter, and tapping a contact
 * opens its details.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import cn.com.quarelor.ldbook.adapter.KeyboardAdapter;
import cn.com.quarelor.ldbook.adapter.LocalContactAdapter;
import cn.com.quarelor.ldbook.adapter.TelepRecordAdapter;
import cn.com.quarelor.ldbook.adapter.TelepSearchContactAdapter;
import cn.com.quarelor.ldbook.model.Call;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.TelepSearchContact;
import cn.com.quarelor.ldbook.util.TitledScreen;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.widget.ListSideBar;

/**
 * Phone tools: extra "index" "0" = manual dialing (the twelve-key pad; the typed digits search the
 * organisation's people, the call log shows while nothing is typed), "1" = the device's phone book
 * with a letter index (a contact opens its detail screen).
 */
public class PhoneDialerActivity extends Activity {

    /**
     * Handler bound to the thread that creates the activity, passed to the call-log adapter.
     */
    private final Handler handler = new Handler();
    private TextView numberView;
    private ListView listView;
    private TelepRecordAdapter recordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("1".equals(getIntent().getStringExtra("index"))) {
            showPhoneBook();
        } else {
            showDialer();
        }
    }

    private void call(String number) {
        // Empty numbers are ignored. ACTION_CALL starts the call directly rather than opening the
        // system dialer, and it needs the call permission.
        if (!TextUtils.isEmpty(number)) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
        }
    }

    private void showDialer() {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout inputBar = new LinearLayout(this);
        inputBar.setGravity(Gravity.CENTER_VERTICAL);
        numberView = TitledScreen.text(this, "", 22);
        Button delete = new Button(this);
        delete.setText("删除");
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = numberView.getText().toString();
                // Removes the last digit; on an empty field the button does nothing.
                if (number.length() > 0) {
                    setNumber(number.substring(0, number.length() - 1));
                }
            }
        });
        inputBar.addView(numberView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        inputBar.addView(delete);
        content.addView(inputBar);

        listView = new ListView(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // The row type follows the adapter that setNumber installed: call-log rows are
                // cast as Call and search rows as TelepSearchContact.
                call(item instanceof Call ? ((Call) item).number : ((TelepSearchContact) item).nnumberString);
            }
        });
        content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        GridView keys = new GridView(this);
        keys.setNumColumns(3);
        final KeyboardAdapter keyboardAdapter = new KeyboardAdapter(this);
        keys.setAdapter(keyboardAdapter);
        keys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each key appends its character and runs the search again through setNumber.
                setNumber(numberView.getText() + keyboardAdapter.getItem(position).getKey());
            }
        });
        content.addView(keys);

        Button dial = new Button(this);
        dial.setText("拨号");
        dial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call(numberView.getText().toString());
            }
        });
        content.addView(dial);
        setContentView(TitledScreen.wrap(this, "手动拨号", content));

        // The adapter starts with an empty list; setNumber("") right after it fills it from the
        // call log.
        recordAdapter = new TelepRecordAdapter(this, new ArrayList<Call>(), handler);
        setNumber("");
    }

    private void setNumber(String number) {
        numberView.setText(number);
        // With nothing typed, the call log is read again each time and shown. Otherwise each
        // keystroke builds a new search adapter from the people matching the digits.
        if (number.length() == 0) {
            recordAdapter.addAllData(callLog());
            listView.setAdapter(recordAdapter);
        } else {
            listView.setAdapter(new TelepSearchContactAdapter(this,
                    EmployeePojo.getTelepSearchContactList(number), number));
        }
    }

    /** The device's calls, newest first; type "1" incoming, "2" outgoing, "3" missed. */
    private List<Call> callLog() {
        List<Call> calls = new ArrayList<Call>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.TYPE, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE},
                    null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
            while (cursor != null && cursor.moveToNext()) {
                // The numeric call type is stored as text, so 2 becomes "2", and the date is
                // formatted to the minute.
                calls.add(new Call(String.valueOf(cursor.getInt(0)), cursor.getString(1), cursor.getString(2),
                        format.format(new Date(cursor.getLong(3)))));
            }
        } catch (Exception e) {
            // A failed query, such as one refused for lack of permission, is printed and the calls
            // read so far are returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return calls;
    }

    private void showPhoneBook() {
        final List<ContactModel> models = new ArrayList<ContactModel>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                ContactModel model = new ContactModel();
                model.setPid(cursor.getLong(0));
                model.setPname(cursor.getString(1));
                String spell = TextUtils.isEmpty(model.getPname()) ? "" : UtilsHelper.getFullSpell(model.getPname());
                // The index letter is the uppercased first character of the spelled name. An empty
                // name, or a first character outside A–Z, gets "#".
                String letter = spell.length() > 0 ? spell.substring(0, 1).toUpperCase() : "#";
                model.setPsort_key(letter.charAt(0) >= 'A' && letter.charAt(0) <= 'Z' ? letter : "#");
                models.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Sorts by letter only. "#" comes before "A" in character order, and the stable sort keeps
        // the provider's order within each letter.
        Collections.sort(models, new Comparator<ContactModel>() {
            @Override
            public int compare(ContactModel a, ContactModel b) {
                return a.getPsort_key().compareTo(b.getPsort_key());
            }
        });
        FrameLayout content = new FrameLayout(this);
        final ListView list = new ListView(this);
        final LocalContactAdapter adapter = new LocalContactAdapter(this, models, false);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map to models because the adapter was built from this same sorted
                // list.
                String contactId = String.valueOf(models.get(position).getPid());
                ContactModel person = ContactModel.getLocalPerson(PhoneDialerActivity.this,
                        ContactModel.lookupRawidByContactid(PhoneDialerActivity.this, contactId));
                // If the full record has no name, the display name from the list is used.
                if (TextUtils.isEmpty(person.getPname())) {
                    person.setPname(models.get(position).getPname());
                }
                Intent intent = new Intent(PhoneDialerActivity.this, ContactDetailActivity.class);
                intent.putExtra("obj", person);
                intent.putExtra("local_id", contactId);
                intent.putExtra("isPrivateContact", true);
                startActivity(intent);
            }
        });
        content.addView(list);
        ListSideBar sideBar = new ListSideBar(this);
        sideBar.setGroup(1);
        sideBar.setOnTouchingLetterChangedListener(new ListSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // A negative result means there is no row to jump to, so the list stays where it
                // is.
                int position = adapter.scrollToString(letter);
                if (position >= 0) {
                    list.setSelection(position);
                }
            }

            @Override
            public void onTouchOver() {
            }
        });
        // The side bar is 24 dp wide and full height, laid over the right edge of the list.
        content.addView(sideBar, new FrameLayout.LayoutParams(TitledScreen.dp(this, 24),
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        setContentView(TitledScreen.wrap(this, "本地电话簿", content));
    }
}
