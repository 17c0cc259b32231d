/*
 * Runs a dialer screen: a keypad grid builds a number, the screen switches between a banner with
 * the call log and a contact search list, and the chosen number goes to a callback screen. The
 * call log and the phone contacts load on worker threads and reach the adapters through two
 * Handlers, h for contacts and handler for call records. Each key press appends to the
 * StringBuffer sb and rewrites tv_softname. Its text watcher then changes the layout and runs a
 * throttled search over mList. onActivityCreated must create mList and start the loaders before
 * initView builds the adapters, and the host activity supplies the DisLabelListener that is told
 * when the search view opens or closes.
 */
package com.jm.jy.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.packagelib.base.MyBaseFragment;
import com.android.packagelib.customview.MyViewPagerBanners;
import com.android.packagelib.dialog.MyCustomDialog;
import com.android.packagelib.shareprefrence.SharePreferceTool;
import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.actvity.AllWebViewActivity;
import com.jm.jy.actvity.BanlanceActivity;
import com.jm.jy.actvity.CallBackActivity;
import com.jm.jy.actvity.MoreSetttingsActivity;
import com.jm.jy.adapter.MySerachContactAdapter;
import com.jm.jy.adapter.PhoneNumberAdapter;
import com.jm.jy.adapter.RecordAdapter;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.bean.ContractBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The dial text has two idle states: empty, or the app name from the login data. Any other text
 * counts as a typed number and opens the search view.
 */
public class CallFragMent extends MyBaseFragment implements View.OnClickListener {
    /**
     * Labels stored under "type" in each call-log map: incoming is type 1, outgoing type 2 and
     * missed type 3.
     */
    private static String incoming = "来电";
    private static String outgoing = "去电";
    private static String missed = "未接来电";
    private ListView lvRecord;
    private RelativeLayout call_list;
    /**
     * The character of the last keypad key pressed. It keeps its old value when a grid position
     * outside 0 to 11 is clicked.
     */
    private String number = "";
    /**
     * The raw typed characters, without the grouping spaces that showSearch adds. Delete removes
     * the last character, and a long press or an empty dial text clears it.
     */
    StringBuffer sb = new StringBuffer();
    /**
     * Read from preferences in onActivityCreated. It becomes the keypad panel's bottom margin
     * while the search list is shown.
     */
    int bottom_height = 0;
    private PhoneNumberAdapter phoneNumberAdapter;
    private GridView gvDia;
    private LinearLayout tv_balance;
    private NtsApplication ntsApplication;
    /**
     * The rows currently shown in lvRecord. The record click listener indexes into this list, so
     * it is swapped only on the UI thread by handler message 0.
     */
    private List<Map<String, Object>> listItems = new ArrayList<>();
    private RecordAdapter recordAdapter;
    private ListView lvSerachContacts;
    /**
     * All phone contacts. It starts as an empty list so the adapter can be built at once, and the
     * worker thread then replaces it as a whole. SearchContract filters it.
     */
    private List<ContractBean> mList;
    private MySerachContactAdapter mySerachContactAdapter;
    /**
     * getPhoneContacts reads the columns by position: 0 is the name, 1 the number and 2 the
     * alternate sort key. Their order here must stay as it is.
     */
    private static final String[] PHONES_PROJECTION = new String[]{//查询系统的通讯id
            ContactsContract.PhoneLookup.DISPLAY_NAME, //拿到返回结果中的联系人显示名字。
            ContactsContract.CommonDataKinds.Phone.NUMBER, //拿到返回结果中的电话号码
            "sort_key_alt"
    };
    /**
     * waitTime is the minimum gap in milliseconds between two searches. touchTime is when the last
     * search started.
     */
    long waitTime = 300;
    long touchTime = 0;
    private LinearLayout linear_bottom;
    private LinearLayout bt_leftimage;
    private ImageView iv_leftcall;
    private LinearLayout bt_call;
    private LinearLayout bt_delete;
    private TextView tv_softname;
    private int list_width = 0;
    private int list_height = 0;
    /**
     * Banner image addresses. It holds a single null entry when there is no login data, so the
     * pager still has one page.
     */
    private ArrayList<String> mImageUrl = null;
    private LinearLayout linBottomNum;
    /**
     * Flips on each pass through showSearch. When showSearch rewrites the text, the watcher fires
     * again, and that nested pass only resets this flag.
     */
    private boolean isWrite = false;
    /**
     * True when the last text change inserted nothing, that is, a deletion. The search then shows
     * the full contact list instead of a filtered one.
     */
    private boolean isAfresh = false;
    private MyViewPagerBanners myViewPagerBanners;
    /**
     * True while the search list replaces the banner. showNumber uses it to decide whether the
     * call log or the banner comes back.
     */
    private boolean contactIsShow = false;
    public static int isauto = 1;
    private List<ContractBean> list;
    /**
     * Whether the keypad panel is visible. showNumber toggles it.
     */
    private boolean isGvShow = true;

    /**
     * The number last passed to callPhone, with the area code in front when it was 7 or 8 digits
     * long.
     */
    String numberphone = "";
    /**
     * The number of banners in the login data, set by refreshBanners.
     */
    int pagesize = 0;
    /**
     * Created without an explicit looper, so it runs on the thread that builds the fragment; the
     * background loaders post here to touch the adapter. what 0 shows the full contact list, and
     * what 1 shows the filtered list that SearchContract built and sends along.
     */
    Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Both checks are needed because this message can arrive before initView has
                // created the adapter.
                if (mList != null && mySerachContactAdapter != null) {
                    mySerachContactAdapter.updateListView(mList);
                    mySerachContactAdapter.notifyDataSetChanged();
                }
            } else if (msg.what == 1) {
                mySerachContactAdapter.updateListView((List<ContractBean>) msg.obj);
            }
        }
    };
    /**
     * Message 0 makes the freshly loaded call log listItems and attaches it to lvRecord on the UI
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The worker's list replaces the field whole, and a new adapter is built on
                    // it, so the list view never sees a list being filled.
                    listItems = (List<Map<String, Object>>) msg.obj;
                    recordAdapter = new RecordAdapter(activity, listItems);
                    lvRecord.setAdapter(recordAdapter);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the base class gives no view, the layout is inflated. Either way the rootView field
        // is returned, and initView and getRecord search it for their views.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            rootView = inflater.inflate(R.layout.fragment_call, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        ntsApplication = NtsApplication.getInstance();
        bottom_height = ntsApplication.getSpUtil().getInt("bottom_height");
        // Both lists exist before the loaders start and before initView, so the adapter never gets
        // a null list.
        mList = new ArrayList<>();
        list = new ArrayList<>();
        // The first call-log load runs off the UI thread. onResume loads it again on the UI thread
        // each time the fragment resumes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getRecord();
            }
        }).start();
        // The contact loader starts before initView, and its result waits in h until the adapter
        // exists.
        searchContacts();
        initView();
    }

    private void searchContacts() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loaded list replaces mList, and message 0 then pushes it into the adapter on
                // the UI thread.
                mList = getPhoneContacts();
                h.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Returns every phone row as a ContractBean holding three things: the number without spaces or
     * hyphens, the sort key as keypad digits (search), and the keypad digits of its tokens'
     * initials (zimu). An empty or null cursor yields an empty list.
     */
    private List<ContractBean> getPhoneContacts() {
        // Reads every phone-number row of the contacts provider, in the provider's default order.
        ContentResolver resolver = activity.getBaseContext().getContentResolver();
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
        List<ContractBean> mList = new ArrayList<>();
        if (phoneCursor != null) {
            // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
            // runs.
            phoneCursor.moveToFirst();
            while (!phoneCursor.isAfterLast()) {
                ContractBean model = new ContractBean();
                String name = phoneCursor.getString(0);//获取通讯录中人名
                // Removes spaces and hyphens, so "138-0000 0000" is stored as "13800000000" and
                // matches typed digits.
                String phone = phoneCursor.getString(1).replace(" ", "").replace("-", "");
                String search = phoneCursor.getString(2);
                model.setName(name);
                model.setPhone(phone);
                model.setSearch(getNum(search, false));
                String zhuyin = "";
                // The first character of each token, e.g. "ZHANG 张 SAN 三" gives "Z张S三".
                String[] str = search.split(" ");
                if (str.length > 0) {
                    for (int i = 0; i < str.length; i++) {
                        if (str[i].length() > 0) {
                            zhuyin = zhuyin + str[i].charAt(0);
                        }
                    }
                }
                // skipNext drops the character after each mapped initial, e.g. "Z张S三": Z gives 9
                // and skips 张, then S gives 7 and skips 三, so zimu is "97".
                model.setZimu(getNum(zhuyin, true));
                mList.add(model);
                phoneCursor.moveToNext();
            }
            // The cursor is closed only after every row has been copied into beans.
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
        return mList;
    }

    /**
     * Maps each letter or digit to its phone-keypad digit and drops every other character, e.g.
     * "Zhang San" gives "94264726". With skipNext true, each mapped character also skips the one
     * after it, so "abc" gives "22".
     */
    private String getNum(String search, boolean skipNext) {
        // Uses the standard phone keypad letter groups, so 7 and 9 each take four letters.
        // Characters such as CJK ideographs or punctuation add nothing and do not start a skip.
        String str = "";
        for (int i = 0; i < search.length(); i++) {
            String c = search.charAt(i) + "";
            if (c.equals("1")) {
                str += "1";
                if (skipNext) {
                    i++;
                }
            } else if (c.equals("A") || c.equals("B") || c.equals("C") || c.equals("2") || c.equals("a") || c.equals("b") || c.equals("c")) {
                str += "2";
                if (skipNext) {
                    i++;
                }
            } else if (c.equals("D") || c.equals("E") || c.equals("F") || c.equals("3") || c.equals("d") || c.equals("e") || c.equals("f")) {
                str += "3";
                if (skipNext) {
                    i++;
                }
            } else if (c.equals("G") || c.equals("H") || c.equals("I") || c.equals("4") || c.equals("g") || c.equals("h") || c.equals("i")) {
                str += "4";
                if (skipNext) {
                    i++;
                }
            } else if (c.equals("J") || c.equals("K") || c.equals("L") || c.equals("5") || c.equals("j") || c.equals("k") || c.equals("l")) {
                str += "5";
                if (skipNext) {
                    i++;
                }
            } else if (c.equals("M") || c.equals("N") || c.equals("O") || c.equals("6") || c.equals("m") || c.equals("n") || c.equals("o")) {
                str += "6";
                if (skipNext) {
                    i++;
                }
            } else if (c.equals("P") || c.equals("Q") || c.equals("R") || c.equals("S") || c.equals("7") || c.equals("p") || c.equals("q") || c.equals("r") || c.equals("s")) {
                str += "7";
                if (skipNext) {
                    i++;
                }
            } else if (c.equals("T") || c.equals("U") || c.equals("V") || c.equals("8") || c.equals("t") || c.equals("u") || c.equals("v")) {
                str += "8";
                if (skipNext) {
                    i++;
                }
            } else if (c.equals("W") || c.equals("X") || c.equals("Y") || c.equals("Z") || c.equals("9") || c.equals("w") || c.equals("x") || c.equals("y") || c.equals("z")) {
                str += "9";
                if (skipNext) {
                    i++;
                }
            } else if (c.equals("0")) {
                str += "0";
                if (skipNext) {
                    i++;
                }
            }
        }
        return str;
    }

    /**
     * Loads up to 80 of the newest call-log rows into a new list. Rows whose number has 4 or fewer
     * characters are left out. It runs both on a worker thread and on the UI thread, one at a
     * time, and it always posts message 0 with the list, so listItems and the adapter are replaced
     * on the UI thread and never change under the list view.
     */
    private synchronized void getRecord() {
        List<Map<String, Object>> items = new ArrayList<>();
        // Sorted by DATE descending, so the newest calls come first.
        Cursor cursor = activity.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE}, null, null, CallLog.Calls.DATE + " DESC");
        if (null != cursor) {
            // c caps the rows read at 80.
            int c = cursor.getCount();
            if (c > 80) {
                c = 80;
            }
            int i = 0;
            // i counts every row read, including the short numbers that are left out. For example,
            // 80 rows with 5 short numbers give 75 items.
            while (cursor.moveToNext() && i < c) {
                i++;
                Map<String, Object> listItem = new HashMap<>();
                String temp_name = cursor.getString(cursor.getColumnIndex("name"));
                String temp_number = cursor.getString(cursor.getColumnIndex("number"));
                String temp_type = cursor.getString(cursor.getColumnIndex("type"));
                String temp_date = cursor.getString(cursor.getColumnIndex("date"));
                // Turns the epoch-millisecond date into text like "2020-01-02 13:04:05" in the
                // device time zone.
                SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date_converted = new Date(Long.parseLong(temp_date));
                String date = sfd.format(date_converted);
                if (temp_number.length() > 4) {
                    listItem.put("date", date);
                    // Calls with no cached contact name get a fixed unknown-name label.
                    if (temp_name == null) {
                        temp_name = "未知";
                        Log.e("temp_name", "" + temp_name);
                    }
                    listItem.put("name", temp_name);
                    // The values 1, 2 and 3 are CallLog.Calls.INCOMING_TYPE, OUTGOING_TYPE and
                    // MISSED_TYPE. Any other type leaves the map without a "type" key.
                    if (temp_type.equals("1")) {
                        listItem.put("type", incoming);
                    } else if (temp_type.equals("2")) {
                        listItem.put("type", outgoing);
                    } else if (temp_type.equals("3")) {
                        listItem.put("type", missed);
                    } else {
                        Log.e("Test", "erro");
                    }
                    listItem.put("number", temp_number);
                    items.add(listItem);
                }
            }
            cursor.close();
            // lvRecord gets its value here. showNumber and handler message 0 depend on at least
            // one load having run.
            lvRecord = rootView.findViewById(R.id.lv_record);
            lvRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Reads from listItems, the list the adapter shows, not from the local items
                    // of this load.
                    String num = (String) listItems.get(position).get("number");
                    callPhone(num.length(), num);
                }
            });
            // The new list goes to the UI thread in handler message 0, which swaps it in.
            Message message = new Message();
            message.what = 0;
            message.obj = items;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner's automatic paging while the fragment is not visible.
        myViewPagerBanners.pushImageCycle();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the text runs the watcher's empty branch, which resets the layout and may set
        // the app name. That name then runs neither branch.
        tv_softname.setText("");
        getRecord();
        myViewPagerBanners.startImageCycle();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A ClassCastException is only printed, and disLabelListener keeps its earlier value.
            disLabelListener = (DisLabelListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        myViewPagerBanners.pushImageCycle();
    }


    private void initView() {

        tv_balance = rootView.findViewById(R.id.tv_balance);
        iv_leftcall = rootView.findViewById(R.id.iv_leftcall);
        call_list = rootView.findViewById(R.id.call_list);
        myViewPagerBanners = rootView
                .findViewById(R.id.ad_view);
        ViewGroup.LayoutParams layoutParams = myViewPagerBanners.getLayoutParams();
        // Banner width is the stored screen width, and its height keeps a 320:198 ratio. For
        // example, 720 gives 720*198/320 = 445 after integer division.
        layoutParams.width = SharePreferceTool.getInstance(activity).getInt(
                "phoneWidth");
        layoutParams.height = SharePreferceTool.getInstance(activity).getInt(
                "phoneWidth")
                * 198 / 320;
        myViewPagerBanners.setLayoutParams(layoutParams);
        setBannersData();
        Log.e("数据高度", "" + list_height);
        Log.e("广告高度", "" + SharePreferceTool.getInstance(activity).getInt(
                "phoneWidth")
                * 198 / 320);
        Log.e("数据高度", ""
                + (list_height - SharePreferceTool.getInstance(activity)
                .getInt("phoneWidth") * 198 / 320));

        lvSerachContacts = rootView.findViewById(R.id.lv_contacts);
        // Built on the current mList, which may still be the empty list. Handler message 0 later
        // supplies the loaded contacts.
        mySerachContactAdapter = new MySerachContactAdapter(activity, mList);
        lvSerachContacts.setAdapter(mySerachContactAdapter);
        linear_bottom = rootView.findViewById(R.id.linear_bottom);
        bt_leftimage = rootView.findViewById(R.id.bt_leftimage);
        bt_call = rootView.findViewById(R.id.bt_call);
        bt_delete = rootView.findViewById(R.id.bt_delete);
        tv_softname = rootView.findViewById(R.id.tv_softname);
        linBottomNum = rootView.findViewById(R.id.lin_call_number);

        gvDia = rootView.findViewById(R.id.gv_dia);
        phoneNumberAdapter = new PhoneNumberAdapter(activity);
        gvDia.setAdapter(phoneNumberAdapter);
        // Consuming ACTION_MOVE stops the keypad grid from scrolling on a drag. Other events are
        // passed on, so taps still become item clicks.
        gvDia.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        tv_softname.setOnClickListener(this);
        bt_leftimage.setOnClickListener(this);
        bt_call.setOnClickListener(this);
        bt_delete.setOnClickListener(this);
        tv_balance.setOnClickListener(this);
        lvSerachContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                ContractBean contact = (ContractBean) mySerachContactAdapter
                        .getItem(position);
                callPhone(contact.getPhone().length(), contact.getPhone());
            }
        });
        bt_delete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false lets the press still end in a click. onClick then finds sb empty
                // and sets empty text.
                sb.setLength(0);
                tv_softname.setText("");
                return false;
            }
        });
        tv_softname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The keypad panel's parent is a RelativeLayout, so its margins can move it below
                // where the banner was.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linBottomNum.getLayoutParams();
                // Real input is any text that is neither empty nor the app-name placeholder. While
                // login data is missing, all non-empty text counts.
                if (!tv_softname.getText().toString().equals("") && (ntsApplication.getLoginStep1Code0() == null
                        || !tv_softname.getText().toString().equals(ntsApplication.getLoginStep1Code0().app.appname))) {
                    myViewPagerBanners.setVisibility(View.GONE);
                    contactIsShow = true;
                    // The top margin equals the banner height from initView, so the keypad stays
                    // in the same place once the banner is gone.
                    layoutParams.topMargin = SharePreferceTool.getInstance(activity)
                            .getInt("phoneWidth") * 198 / 320;
                    layoutParams.bottomMargin = bottom_height;
                    linBottomNum.setLayoutParams(layoutParams);
                    disLabelListener.disLabel(true);
                    linear_bottom.setVisibility(View.VISIBLE);
                    lvSerachContacts.setVisibility(View.VISIBLE);
                    lvRecord.setVisibility(View.GONE);
                    // count is the number of characters this change inserted. showSearch uses it
                    // to tell typing from deleting.
                    showSearch(s, count);
                } else if (tv_softname.getText().toString().equals("")) {
                    layoutParams.bottomMargin = 0;
                    layoutParams.topMargin = 0;
                    linBottomNum.setLayoutParams(layoutParams);
                    // Clears the typed digits so the next key press starts a new number.
                    sb.setLength(0);
                    //显示广告
                    if (ntsApplication.getLoginStep1Code0() != null) {
                        // Setting the app name fires the watcher again. The text equals the name,
                        // so neither branch runs.
                        tv_softname.setText(ntsApplication.getLoginStep1Code0().app.appname);
                    }
                    disLabelListener.disLabel(false);
                    linear_bottom.setVisibility(View.GONE);
                    lvSerachContacts.setVisibility(View.GONE);
                    linBottomNum.setAnimation(AnimationUtils.loadAnimation(activity,
                            R.anim.push_bottom_in));
                    myViewPagerBanners.setAnimation(AnimationUtils.loadAnimation(
                            activity, R.anim.push_top_in));
                    linBottomNum.setVisibility(View.VISIBLE);
                    myViewPagerBanners.setVisibility(View.VISIBLE);
                    contactIsShow = false;

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        gvDia.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Positions 0 to 8 give digits 1 to 9, e.g. position 4 gives "5". Positions 9, 10
                // and 11 give "*", "0" and "#".
                switch (position) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        number = String.valueOf(position + 1);
                        break;
                    case 9:
                        number = "*";
                        break;
                    case 10:
                        number = "0";
                        break;
                    case 11:
                        number = "#";
                        break;
                }

                sb.append(number);
                // Setting the raw digits fires the watcher, which lets showSearch regroup the
                // display.
                tv_softname.setText(sb.toString());
            }
        });
    }


    private void setBannersData() {
        mImageUrl = new ArrayList<>();
        refreshBanners();
    }


    /**
     * The search put off by showSearch; it reads the text and isAfresh as they are when it runs.
     */
    private Runnable lateSearch = new Runnable() {
        // touchTime is updated here as well, so the next change measures its window from this
        // search.
        @Override
        public void run() {
            touchTime = System.currentTimeMillis();
            searchConstract(isAfresh);
        }
    };

    /**
     * Groups the digits as 3 followed by blocks of 4, e.g. "13800138000" becomes "138 0013 8000"
     * and "1380" becomes "138 0". Three or fewer digits are left as they are.
     */
    private void showSearch(CharSequence s, int count) {
        if (isWrite) {
            isWrite = false;
        } else {
            isWrite = true;
            String inputStr = "";
            String newStr = s.toString().replace(" ", "");
            int index = 0;
            if (3 < newStr.length()) {
                inputStr = inputStr + newStr.substring(index, 3) + " ";
                index += 3;
            }
            while ((index + 4) < newStr.length()) {
                inputStr = inputStr + newStr.substring(index, index + 4) + " ";
                index += 4;
            }
            inputStr = inputStr + newStr.substring(index, newStr.length());
            // This setText fires the watcher again. isWrite is now true, so that nested call only
            // resets the flag.
            tv_softname.setText(inputStr);
            if (count == 0) {
                isAfresh = true;
            } else {
                isAfresh = false;
            }
            long currentTime = System.currentTimeMillis();
            // A search starts at most once per waitTime (300 ms). A change inside that window
            // searches when the window ends, so the list ends on the last text.
            h.removeCallbacks(lateSearch);
            if ((currentTime - touchTime) >= waitTime) {
                touchTime = currentTime;
                searchConstract(isAfresh);
            } else {
                h.postDelayed(lateSearch, waitTime - (currentTime - touchTime));
            }
            lvSerachContacts.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A deletion shows the whole contact list, or loads it if mList is null. Any other change
     * filters in a SearchContract thread.
     */
    private void searchConstract(boolean isAfresh) {
        if (isAfresh) {
            if (mList != null) {
                mySerachContactAdapter.updateListView(mList);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mList = getPhoneContacts();
                        h.sendEmptyMessage(0);
                    }
                }).start();
            }
        } else {
            // Strips the grouping spaces so the filter compares raw digits with the stored phone,
            // search and zimu values.
            String typedNumber = tv_softname.getText().toString().replace(" ", "");
            SearchContract search = new SearchContract(typedNumber);
            search.start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_call://拨打
                // The length is counted without spaces, so "138 0013 8000" counts as 11.
                int numberSize = tv_softname.getText().toString().replace(" ", "").length();
                // The app-name placeholder is never dialed.
                if (ntsApplication.getLoginStep1Code0() == null
                        || !tv_softname.getText().toString().equals(ntsApplication.getLoginStep1Code0().app.appname)) {
                    callPhone(numberSize, tv_softname.getText().toString().replace(" ", ""));
                }

                break;
            case R.id.tv_balance:
                Intent intent = new Intent(activity, BanlanceActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_softname:
                MyToast.showShort(activity, tv_softname.getText().toString());
                break;
            case R.id.bt_leftimage:
                showNumber();
                break;
            case R.id.bt_delete:

                // The length check keeps delete from failing when nothing is typed.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                // Setting the text fires the watcher. An empty result returns the screen to the
                // banner view.
                tv_softname.setText(sb);
                break;

        }
    }


    /**
     * With no stored area code, a 7 or 8 digit number opens the settings prompt. With one, it gets
     * the code in front, e.g. "010" and "1234567" give "0101234567". Numbers of 11 or 12 digits
     * pass unchanged whether or not a code is set. Any other length shows a hint dialog.
     */
    private void callPhone(int numberSize, String phoneNumber) {
        numberphone = phoneNumber;
        String areacode = ntsApplication.getSpUtil().getString("area_code");
        if (areacode.equals("") && (numberSize == 8 || numberSize == 7)) {
            ShowDialog();
        } else if (!areacode.equals("") && (numberSize == 8 || numberSize == 7) || numberSize == 12 || numberSize == 11) {
            if (numberSize == 8 || numberSize == 7) {
                numberphone = areacode + phoneNumber;
            }
            Intent intent = new Intent(activity, CallBackActivity.class);
            Bundle b = new Bundle();
            b.putString("callnumber", numberphone);
            intent.putExtras(b);
            startActivity(intent);
        } else {
            MyCustomDialog.showRadioDialog(getActivity(), "打固话，请加区号；打短号，请用本机打", new MyCustomDialog.DialogClickListener() {
                @Override
                public void confirm() {
                }

                @Override
                public void cancel() {

                }
            });
        }
    }


    private void ShowDialog() {
        // Confirm opens the settings screen where the area code is set. Cancel does nothing.
        MyCustomDialog.showSelectDialog(activity, "你还未设置区号，是否进入设置界面设置区号？", new MyCustomDialog.DialogClickListener() {
            @Override
            public void confirm() {
                startActivity(new Intent(activity, MoreSetttingsActivity.class));
            }

            @Override
            public void cancel() {

            }
        });

    }

    /**
     * Keeps each contact whose number, full keypad spelling (search) or initials (zimu) contains
     * body, e.g. "94" matches search "94264726". The result goes in message 1, which shows it.
     */
    class SearchContract extends Thread {
        String body;

        SearchContract(String body) {
            this.body = body;
        }

        @Override
        public void run() {
            super.run();
            // Runs on its own thread over the mList reference it finds when it starts.
            Iterator it = mList.iterator();
            List<ContractBean> found = new ArrayList<>();
            found.clear();
            while (it.hasNext()) {
                ContractBean sortModel = (ContractBean) it.next();
                String search = sortModel.getSearch();
                String phone = sortModel.getPhone().replace(" ", "");
                String zimu = sortModel.getZimu();
                // Any one of the three fields matching is enough. An empty body matches every
                // contact.
                if (phone.contains(body) || search.contains(body) || zimu.contains(body)) {
                    found.add(sortModel);
                }
            }
            h.obtainMessage(1, found).sendToTarget();
        }
    }

    /**
     * Receives true when the search view opens and false when the dial text is cleared.
     */
    public interface DisLabelListener {
        void disLabel(boolean flag);
    }

    private DisLabelListener disLabelListener;

    private MyViewPagerBanners.PagerBannersListener bannersListener = new MyViewPagerBanners.PagerBannersListener() {

        @Override
        public void onImageClick(int position, View imageView) {
            // Without login data the one placeholder page has nothing to open.
            if (ntsApplication.getLoginStep1Code0() == null) {
                return;
            }
            Intent intent = new Intent(activity, AllWebViewActivity.class);
            // The pager position is taken modulo the banner count, e.g. position 5 with 3 banners
            // opens banner 2.
            intent.putExtra("url_key", ntsApplication.getLoginStep1Code0().dial_banner.get(position % mImageUrl.size()).url);
            activity.startActivity(intent);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void ShowImage(String imageURL, ImageView imageView) {
            // Images are fetched and shown by Universal Image Loader's shared instance.
            ImageLoader.getInstance().displayImage(imageURL, imageView);
        }

    };

    /**
     * Rebuilds the image list from the current login data on each call, then hands it with
     * bannersListener to the pager.
     */
    public void refreshBanners() {
        mImageUrl.clear();
        if (ntsApplication.getLoginStep1Code0() != null) {
            pagesize = ntsApplication.getLoginStep1Code0().dial_banner.size();
            for (int i = 0; i < pagesize; i++) {
                mImageUrl.add(ntsApplication.getLoginStep1Code0().dial_banner.get(i).ico);
            }
        } else {
            mImageUrl.add(null);
        }
        myViewPagerBanners.setImageResources(mImageUrl, bannersListener);
    }

    public void showNumber() {
        // Hiding the keypad swaps its icon, slides it out, shows the call log unless search is
        // showing, and hides the banner.
        if (isGvShow) {
            isGvShow = false;
            iv_leftcall.setImageResource(R.drawable.callup);
            linBottomNum.setAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.push_bottom_out));
            linBottomNum.setVisibility(View.GONE);
            if (!contactIsShow) {
                lvRecord.setVisibility(View.VISIBLE);
                myViewPagerBanners.setAnimation(AnimationUtils.loadAnimation(
                        activity, R.anim.push_top_out));
            }
            myViewPagerBanners.setVisibility(View.GONE);
        } else {
            // Showing the keypad slides it back in and hides the call log. The banner returns only
            // when search is not showing.
            iv_leftcall.setImageResource(R.drawable.calldown);
            linBottomNum.setAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.push_bottom_in));
            linBottomNum.setVisibility(View.VISIBLE);
            if (contactIsShow) {
                lvRecord.setVisibility(View.GONE);
            } else {
                myViewPagerBanners.setAnimation(AnimationUtils.loadAnimation(
                        activity, R.anim.push_top_in));
                lvRecord.setVisibility(View.GONE);
                myViewPagerBanners.setVisibility(View.VISIBLE);

            }
            isGvShow = true;
        }
    }
}
