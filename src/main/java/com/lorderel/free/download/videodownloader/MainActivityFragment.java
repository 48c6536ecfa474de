/*
 * Hosts the in-app browser and turns the page it shows into a download. Navigation commands arrive
 * through onMainEventListener and go to the WV. Page events come back through onWV; they drive the
 * progress bar and the download button, and are passed on to the host's onWVListener. A tap on the
 * button looks the page URL up in the cache held by start. On a miss it posts the URL to a remote
 * endpoint, parses the JSON reply into a streaminfo and caches it. It then shows a dialog whose
 * single row queues the file with DownloadManager.
 */
package com.lorderel.free.download.videodownloader;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jorgecastilloprz.FABProgressCircle;

import java.io.File;
import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class MainActivityFragment extends Fragment implements onMainEventListener, WV.onWV, View.OnClickListener {

    private WV wv;
    /**
     * Created when the fragment is constructed and used to move OkHttp callback results onto the
     * thread that owns the views.
     */
    private Handler handler =new Handler();
    private onWVListener wvListener;
    /**
     * Blocks a second lookup while one is in flight; the cache-hit path and both network callbacks
     * clear it again.
     */
    private boolean isloading;
    public MainActivityFragment() {
    }


    @Override
    public void onEnterUrl(String url) {
        // Commands that arrive before onCreateView has found the WV are dropped here, but the
        // other navigation methods assume wv is already set.
        if(wv != null){
            if(!url.startsWith("http://")&&!url.startsWith("https://"))
                url = "http://" + url;
            Uri uri = Uri.parse(url);
            // Any host containing "youtube", for example "m.youtube.com", is refused with a toast
            // instead of being loaded.
            if(uri.getHost().contains("youtube")) {
                Toast.makeText(MainActivity.getActivity(), "Youtube not supported", Toast.LENGTH_LONG).show();
            }else
                wv.loadUrl(url);
        }
    }

    @Override
    public void onReload() {
        wv.reload();
    }

    @Override
    public void onGo(String url) {
        wv.loadUrl(url);
    }

    @Override
    public void onCancelLoad() {
        wv.stopLoading();
    }

    @Override
    public void onBack() {
        wv.goBack();
    }

    @Override
    public void onForward() {
        wv.goForward();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_main, container, false);
            wv = (WV) view.findViewById(R.id.url_wv);
        wv.setListener(this);
        // The start page is fetched as raw HTML, and a failure leaves the view blank. onResponse
        // runs on an OkHttp worker thread, so the body is read there and the WebView call is
        // posted to the handler.
        MainActivity.getHttpClient().newCall(new Request.Builder().url("http://203.0.113.1/k.php").build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body= response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        wv.loadDataWithBaseURL(null,body,"text/html","UTF-8","");
                    }
                });

            }
        });

        FloatingActionButton fab = (FloatingActionButton)view.findViewById(R.id.testdl);
        fab.setOnClickListener(this);
        // Starts hidden; onTitle shows it once a page with a title other than "Main Page" loads.
        fab.setVisibility(View.GONE);
        return view;
    }

    /**
     * The parameter type is MainActivity, so MainActivity must implement onWVListener for this
     * assignment to compile.
     */
    public void setwvListener(MainActivity listener){
        this.wvListener =listener;
    }

    @Override
    public void onPageFinished() {
        if(wvListener != null)
            wvListener.onLoadFinish();
    }

    @Override
    public void onPageStarted() {
        if(wvListener != null)
            wvListener.onLoad();
    }

    @Override
    public void onTitle(String title) {
        // Only the exact title "Main Page" hides the download button; any other title, including
        // null, shows it.
        if("Main Page".equals(title)){
            View view = getView();
            if(view != null){
                view.findViewById(R.id.testdl).setVisibility(View.GONE);
            }
        }else{
            View view = getView();
            if(view != null){
                view.findViewById(R.id.testdl).setVisibility(View.VISIBLE);
            }
        }
        if(wvListener != null)
            wvListener.onTitle(title);
    }

    @Override
    public void onProgress(int progress) {
        View view =getView();
        if(view != null){
            // A value of 100 or more hides the whole progress frame; anything lower shows it and
            // updates the bar.
            if(progress >= 100){
                view.findViewById(R.id.pb_load_frame).setVisibility(View.GONE);
            }else {
                view.findViewById(R.id.pb_load_frame).setVisibility(View.VISIBLE);
                ProgressBar pb =(ProgressBar) view.findViewById(R.id.pb_load);
                pb.setProgress(progress);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        int id =v.getId();
        final View view = getView();
        if(view != null){
            if(id == R.id.testdl){
                // Taps are ignored while a lookup is pending or when the page has no URL.
                if(!isloading && wv.getUrl() != null && !wv.getUrl().isEmpty()){
                    isloading = true;
                    // A cache hit opens the dialog without a network call; cached error entries
                    // reach openDialog too and only toast.
                    streaminfo si =start.getUrl(wv.getUrl());
                    if(si != null){
                        isloading = false;
                        openDialog(si);
                    }else {
                        final String url =wv.getUrl();
                        final FloatingActionButton fab = (FloatingActionButton) v;
                        FABProgressCircle fabProgressCircle = (FABProgressCircle) view.findViewById(R.id.pbtest);
                        fabProgressCircle.show();
                        // Posts the page URL as form field "u", with no-cache so each cache miss
                        // gets a fresh answer from the server.
                        MainActivity.getHttpClient().newCall(new Request.Builder().cacheControl(new CacheControl.Builder().noCache().build()).url("http://203.0.113.2/i.php").post(new FormBody.Builder().add("u", url).build()).build()).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A failed request is cached as an error entry, so later taps for
                                // the same URL answer "no url found" from the cache instead of
                                // retrying.
                                final streaminfo si = new streaminfo();
                                si.err = true;
                                start.addUrl(url,si);
                                isloading =false;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        FABProgressCircle progressCircle = (FABProgressCircle) view.findViewById(R.id.pbtest);
                                        progressCircle.hide();
                                        fab.setImageResource(R.mipmap.dl_icon);
                                        Toast.makeText(view.getContext(), "no url found", Toast.LENGTH_LONG).show();                                    }
                                });
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // Cleared before parsing, so the next tap works whatever the
                                // outcome.
                                isloading =false;
                                final String body = response.body().string();
                                final streaminfo si;
                                try {
                                    Log.e("E", "is url: " + url);
                                    // The reply must hold string keys "title", "stream" and
                                    // "file"; a missing key makes getString throw into the catch
                                    // below. A JSON null comes back as the text "null", which is
                                    // treated as no stream.
                                    JSONObject jo = new JSONObject(body);
                                    si = new streaminfo();
                                    si.title = jo.getString("title");
                                    si.stream =jo.getString("stream");
                                    si.filetype =jo.getString("file");
                                    if(si.stream == null || "null".equals(si.stream))
                                        throw new Exception("no url found");
                                    start.addUrl(url,si);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            FABProgressCircle progressCircle = (FABProgressCircle) view.findViewById(R.id.pbtest);
                                            progressCircle.hide();
                                            fab.setImageResource(R.mipmap.dl_icon);
                                            // The fragment may have been detached while the
                                            // request ran, and openDialog needs getContext.
                                            if(isAdded())
                                                openDialog(si);
                                        }
                                    });
                                }catch (Exception e){
                                    e.printStackTrace();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            FABProgressCircle progressCircle = (FABProgressCircle) view.findViewById(R.id.pbtest);
                                            progressCircle.hide();
                                            fab.setImageResource(R.mipmap.dl_icon);
                                            Toast.makeText(view.getContext(), "no url found", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    // Parse failures and missing streams are cached as errors as
                                    // well, so this URL is not queried again until the cache is
                                    // cleared.
                                    streaminfo errorInfo = new streaminfo();
                                    errorInfo.err = true;
                                    start.addUrl(url,errorInfo);
                                }
                            }
                        });
                    }
                }
            }
        }
    }
    /**
     * An error entry only produces a toast. Otherwise a dialog shows the title and one row
     * labelled with the file type, and tapping that row queues the download and closes the dialog.
     */
    private void openDialog(final streaminfo si){
        if(si.err)
            Toast.makeText(getContext(), "no url found", Toast.LENGTH_LONG).show();
        else{
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_choose, null);
            TextView tv =(TextView) view.findViewById(R.id.textView);
            tv.setText(si.title);
            ListView lv =(ListView)view.findViewById(R.id.lv);
            AlertDialog.Builder adb =new AlertDialog.Builder(getContext());
            adb.setView(view);
            final AlertDialog dialog =adb.create();
            view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            lv.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    // A streaminfo holds a single stream, so the list always has exactly one row.
                    return 1;
                }

                @Override
                public Object getItem(int position) {
                    return si;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if(convertView == null){
                        convertView =LayoutInflater.from(getContext()).inflate(R.layout.listview_item, null);
                    }
                    TextView tv =(TextView)convertView.findViewById(R.id.textView2);
                    tv.setText(si.filetype);
                    return convertView;
                }
            });
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DownloadManager dm =(DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                        // Files go to a "viddownloader" folder at the root of external storage;
                        // the result of mkdirs is ignored, and an existing folder is fine.
                        File dir =new File(Environment.getExternalStorageDirectory(),"viddownloader");
                        dir.mkdirs();
                    String t =si.title;
                    // Long titles are cut before the extension is added; a 100-character title
                    // keeps its first 64 characters.
                    if(t.length() > 64){
                        t =t.substring(0,64);
                    }
                    Uri downloaduri =Uri.parse(si.stream);
                        DownloadManager.Request req =new DownloadManager.Request(downloaduri);
                        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                        req.setTitle(t+"."+si.filetype);
                        // The visible download title keeps the raw characters, while the stored
                        // file name first passes through fileName.
                        req.setDestinationUri(Uri.fromFile(new File(dir,fileName(t+"."+si.filetype))));
                        dm.enqueue(req);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Replaces both slash kinds with underscores so a title cannot add path segments, e.g.
     * "a/b.mp4" gives "a_b.mp4". A name that is exactly "." or ".." becomes "_" or "__".
     */
    private static String fileName(String name){
        String n = name.replace('/', '_').replace('\\', '_');
        if(".".equals(n) || "..".equals(n))
            n = n.replace('.', '_');
        return n;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs start.onCreate to have stored the application instance, or get() has nothing to
        // call.
        start.get().trackScreenView("/MAF", "MainFragment");

    }

}
