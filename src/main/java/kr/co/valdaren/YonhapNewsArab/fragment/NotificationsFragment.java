/*
 * Fetches the notification list from the server, shows it in a ListView and opens a detail page
 * when a row is tapped. onCreateView inflates the layout, and initView calls requestPUSH_LIST,
 * which checks connectivity, builds the list URL from the app config and the saved alarm category,
 * picks the QA or regular Retrofit client and enqueues the call. On a usable response it updates
 * the local database, copies each TITLE into BODY, binds ListViewAdapter, clears the badge and
 * cancels the app's status-bar notifications. Every failure path shows drawNetWorkPopup, whose
 * retry button runs requestPUSH_LIST again through a Handler message.
 */
package kr.co.valdaren.YonhapNewsArab.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kr.co.valdaren.YonhapNewsArab.R;
import kr.co.valdaren.YonhapNewsArab.YonhapApplication;
import kr.co.valdaren.YonhapNewsArab.common.SQLiteUtil;
import kr.co.valdaren.YonhapNewsArab.common.SharedData;
import kr.co.valdaren.YonhapNewsArab.common.Util;
import kr.co.valdaren.YonhapNewsArab.net.model.PushModel;
import kr.co.valdaren.YonhapNewsArab.net.service.ApiClientService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsFragment extends BaseFragment{
    /**
     * Root view inflated in onCreateView; initView looks up the list inside it, so it must be set
     * before initView runs.
     */
    View mContentView;
    Context mContext;

    ListView mListView;
    ListViewAdapter mListViewAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        mContentView = inflater.inflate(R.layout.frag_notifications, null);
        // The hosting activity, used later by the Retrofit callbacks, the dialog builder and the
        // adapter.
        mContext = getActivity();

        initView();

        return mContentView;
    }

    private void initView(){

        mListView = mContentView.findViewById(R.id.listview);

        requestPUSH_LIST();
    }

    /**
     * Parses a yyyyMMddHHmmss timestamp in the device's default time zone and turns it into a
     * relative label, or returns an empty string when the text cannot be parsed.
     */
    public String getTimeDiffString(String dateStr){
        SimpleDateFormat sdfBefor = new SimpleDateFormat("yyyyMMddHHmmss",  new Locale("ar", "DZ"));

        try {
             long now = System.currentTimeMillis();
            Date date = sdfBefor.parse(dateStr);


            // Elapsed whole seconds; integer division truncates, so 59999 ms becomes 59 and still
            // reads as now.
            long diff  = (now - date.getTime()) / 1000;

            // Buckets: under 60 s is now, 60 to 119 is one minute, 120 to 3599 is n minutes (150 s
            // gives 2), 3600 to 7199 is one hour, 7200 to 86399 is n hours (7300 s gives 2), and a
            // day or more falls through to the formatted date.
            if(diff < 60) return mContext.getString(R.string.time_now);
            else if(diff < 120) return mContext.getString(R.string.time_min_ago);
            else if(diff < 3600) return (diff/60) + "" + mContext.getString(R.string.time_mins_ago);
            else if(diff < 7200) return mContext.getString(R.string.time_hour_ago);
            else if(diff < 86400) return (diff/3600) + "" + mContext.getString(R.string.time_hours_ago);
            else return new SimpleDateFormat(mContext.getString(R.string.time_date_format),  new Locale("ar", "DZ")).format(date);

        } catch (ParseException e) {
            e.printStackTrace();
         }
        // Reached only after a ParseException, so the row's date text is blank.
        return "";
    }

    /**
     * Each call issues a fresh request, and every retry re-enters here from the start, so
     * connectivity, the alarm category and the IS_QA flag are read again each time.
     */
    private void requestPUSH_LIST(){

        // With no network, no request is made; the popup's retry button sends message 1, which
        // calls this method again.
        if(Util.isConnectNetwork(mContext) == false){

            drawNetWorkPopup(getString(R.string.popup_title), getString(R.string.fail_connect_network), getString(R.string.popup_retry), getString(R.string.popup_close), new Handler()
            {
                @Override
                public void handleMessage(Message message)
                {
                    if(message.what == 1)
                    {
                        requestPUSH_LIST();
                    }
                }
            });
            return;

        }

        String action = "";
        // The saved category maps to the ACTION placeholder: 1 gives "C", 2 gives "R", and 0 (the
        // default when nothing is saved) or any other value leaves it empty.
        int alarmCate = (int)SharedData.getSharedData(mContext, SharedData.Type.ALARM_CATEGORY.name(), 0);

        switch(alarmCate){
            case 1: action="C"; break;
            case 2: action="R"; break;
            default: action="";
        }


        // Both placeholders are replaced literally in the configured PUSH_LIST template; the app
        // code comes from string resources.
        String strUrl =  ((YonhapApplication)mContext.getApplicationContext() ).getMobileAppConfig().getSTATIC_MENU_URL_INFO().getPUSH_LIST().replace("{APPCODE}", getString(R.string.str_app_code)).replace("{ACTION}", action);

        ApiClientService client = null;
        // The IS_QA preference, defaulting to false, decides which prebuilt Retrofit instance
        // creates the service.
        boolean bIsQA = (boolean)SharedData.getSharedData(mContext, "IS_QA", false);

        if(bIsQA){// QA 서버 사용하기
            client = ApiClientService.retrofit_QA.create(ApiClientService.class);
        }
        else {
            client = ApiClientService.retrofit.create(ApiClientService.class);
        }


        Call<PushModel> call = client.getPushList(strUrl);

        // enqueue runs the request asynchronously; Retrofit on Android delivers onResponse and
        // onFailure on the main thread, so views and dialogs are updated directly.
        call.enqueue(new Callback<PushModel>() {

            @Override
            public void onResponse(Call<PushModel> call, Response<PushModel> response) {

                Util.Log("raw ==> : "+response.raw());

                // isSuccessful covers HTTP 2xx; other codes reach the else branch, which shows the
                // status code and message in the popup.
                if(response.isSuccessful()){

                    PushModel pushModel = response.body();

                    if( pushModel!= null)
                    {
                        // The database is opened, updateReadNotification runs, and it is closed
                        // again, in that order, before the list is built.
                        SQLiteUtil.getInstance(mContext).singletonOpen();
                        SQLiteUtil.getInstance(mContext).updateReadNotification();
                        SQLiteUtil.getInstance(mContext).singletonClose();

                        // The adapter shows BODY as the row text, so each item's TITLE is copied
                        // into it first.
                        for(PushModel.Data data: pushModel.getDATA()){
                            data.setBODY(data.getTITLE());
                        }

                        // A new adapter is built for each successful response, replacing any
                        // earlier one.
                        mListViewAdapter = new ListViewAdapter(mContext, R.layout.cell_notification, pushModel.getDATA());
                        mListView.setAdapter(mListViewAdapter);
                        mListViewAdapter.notifyDataSetChanged();

                        ((YonhapApplication)mContext.getApplicationContext() ).setBadge(0);
                        // After the list is bound, the badge count is set to 0 and cancelAll
                        // removes every notification this app has posted.
                        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancelAll();
                    }
                    else{

                        // A 2xx response with no body is handled like a server error; isAdded
                        // guards getString and the dialog, which need the fragment attached to its
                        // activity.
                        if(isAdded()) drawNetWorkPopup(getString(R.string.popup_title), getString(R.string.fail_server_network), getString(R.string.popup_retry), getString(R.string.popup_close), new Handler()
                        {
                            @Override
                            public void handleMessage(Message message)
                            {
                                if(message.what == 1)
                                {
                                    requestPUSH_LIST();
                                }
                            }
                        });

                    }
                }
                else{

                    if(isAdded()) drawNetWorkPopup(getString(R.string.popup_title), response.code()+"\n"+response.message(), getString(R.string.popup_retry), getString(R.string.popup_close), new Handler()
                    {
                        @Override
                        public void handleMessage(Message message)
                        {
                            if(message.what == 1)
                            {
                                requestPUSH_LIST();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<PushModel> call, Throwable t) {

                // Transport failures such as timeouts or unreachable hosts also offer a retry; the
                // error text is logged after the popup is shown.
                if(isAdded()) drawNetWorkPopup(getString(R.string.popup_title), getString(R.string.fail_server_network), getString(R.string.popup_retry), getString(R.string.popup_close), new Handler()
                {
                    @Override
                    public void handleMessage(Message message)
                    {
                        if(message.what == 1)
                        {
                            requestPUSH_LIST();
                        }
                    }
                });
                Util.Log(mContext.getString(R.string.service_network_error)+"\n"+t.getMessage() );
            }

        });
    }

    /**
     * Shows a non-cancellable dialog so the user must pick a button: the positive one posts a
     * message with what = 1 to the given handler, which every caller here treats as retry, and the
     * negative one ends the whole process with System.exit(0).
     */
    public void drawNetWorkPopup(String title,String strMsg, String strOk, String strCancel, Handler handler){

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(strMsg);
        builder.setCancelable(false);
        builder.setPositiveButton(strOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // obtainMessage takes a pooled Message already targeted at this handler.
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }).setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                System.exit(0);
            }
        });
        builder.show();
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
     */
    class ListViewHolder{
        TextView tv_title = null;
        TextView tv_category = null;
        TextView tv_date = null;
        ImageView iv_thumb = null;
        LinearLayout ll_category = null;
    }

    /**
     * Binds PushModel.Data items to cell_notification rows, keeping its own reference to the list
     * so getView reads items by position.
     */
    class ListViewAdapter extends ArrayAdapter<PushModel.Data> {

        int mLayoutId = 0;
        List<PushModel.Data> mDataList = null;

        public ListViewAdapter(@NonNull Context context, int resource, List<PushModel.Data> dataList) {
            super(context, resource, dataList);

            mLayoutId = resource;
            mDataList = dataList;
        }

        /**
         * Returns the part before the first ';', e.g. "A;B" gives "A"; null or empty input gives
         * an empty string, and a bare ";" splits to an empty array and also gives an empty string.
         */
        public String  getFirstSectionName(String sectionName){

            if(sectionName == null || sectionName.isEmpty()) return "";

            String sectionArr[] = sectionName.split(";");

            if(sectionArr.length > 0)
                return sectionArr[0];
            else
                return "";
        }

        @NonNull
        @Override
        public View getView(int position,  View convertView, ViewGroup parent) {

            View row = convertView;
            ListViewHolder holder;

            final PushModel.Data item = mDataList.get(position);

            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A null convertView means no recycled row is available, so one is inflated and its
            // holder created; otherwise the holder stored in the tag is reused.
            if (row == null){
                row = inflater.inflate(mLayoutId, null);

                holder = new ListViewHolder();

                holder.tv_title = row.findViewById(R.id.tv_title);
                holder.tv_category = row.findViewById(R.id.tv_category);
                holder.tv_date = row.findViewById(R.id.tv_date);
                holder.iv_thumb = row.findViewById(R.id.iv_thumb);
                holder.ll_category = row.findViewById(R.id.ll_category);

                row.setTag(holder);

            }
            else{
                holder = (ListViewHolder)row.getTag();
            }


            // Every text, visibility and color is set on each call because a recycled row still
            // shows the previous item's values.
            holder.tv_title.setText(item.getBODY());
            holder.tv_category.setText( getFirstSectionName(item.getSECTION_NAME()));
            holder.tv_date.setText(getTimeDiffString(item.getDATETIME()));

            // The category strip is hidden for a null or empty section name, the same cases in
            // which getFirstSectionName returns empty text.
            if(item.getSECTION_NAME() != null && !item.getSECTION_NAME().isEmpty() ){
                holder.ll_category.setVisibility(View.VISIBLE);
            }else{
                holder.ll_category.setVisibility(View.GONE);
            }

            // Only a non-empty IMG triggers a load; Util.getImagePath turns it into the path
            // Picasso loads into the thumbnail.
            if(item.getIMG() != null && !item.getIMG().isEmpty()){
                holder.iv_thumb.setVisibility(View.VISIBLE);

                String strImgPath = Util.getImagePath(item.getIMG());
                Picasso.get().load(strImgPath).into(holder.iv_thumb);

            }else{
                holder.iv_thumb.setVisibility(View.GONE);
            }

            holder.tv_title.setTextColor(getResources().getColor(R.color.colorBlack));
            holder.tv_category.setTextColor(Color.parseColor("#5c7895"));
            holder.tv_date.setTextColor(Color.parseColor("#5c7895"));

            // A new listener is set on each bind and captures this position's item, so a recycled
            // row opens the item it currently shows: DetailWebViewFragment in fl_content, with the
            // URS template's {CONTENTS_ID} replaced by the item's CID and the tag "notification".
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseFragment fragment = new DetailWebViewFragment();
                    Bundle bundle = new Bundle();

                    bundle.putString( "url", ((YonhapApplication)mContext.getApplicationContext() ).getMobileAppConfig().getSTATIC_MENU_URL_INFO().getURS().replace("{CONTENTS_ID}", item.getCID()) );
                    bundle.putString( "tag", "notification" );

                    fragment.setArguments( bundle );
                    viewContent( fragment, "detailFragment", R.id.fl_content );
                }
            });

            return row;
        }
    }
}
