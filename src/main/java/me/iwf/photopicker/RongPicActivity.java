/*
 * Shows a paged four-column grid of images fetched from a remote list endpoint, lets the user pick
 * up to a count the caller passes in, and returns the picked paths. Pull-to-refresh and load-more
 * both call getData, which fetches one page on a worker thread and posts the body to mhandler. The
 * handler runs on the main thread, where it parses the body, appends to listData and advances
 * page. Taps on a cell's check go through onItemCheck, which keeps selectList, selectCount and
 * updatePos in step and updates the title-bar counter. Taps on a photo open WatchBigpicsActivity
 * over the loaded paths.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.adapter.PicGridAdapter;
import me.iwf.photopicker.entity.Photo;
import me.iwf.photopicker.utils.StatusBarUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RongPicActivity extends AppCompatActivity {

    /**
     * Upper bound on picks; onCreate replaces the 9 with the "pics" extra, which is 0 when that
     * extra is absent.
     */
    private int maxCount = 9;
    /**
     * Photos picked so far, in pick order; getList turns them into the paths handed back to the
     * caller.
     */
    private List<Photo> selectList = new ArrayList<>();
    private PicGridAdapter photoGridAdapter;
    int selectedItemCount = 0;// 当前选中的个数
    int MAXSELECTEDCOUNT = 9;
    /**
     * Set when the activity object is built, so it is the activity itself and can serve toasts and
     * intents inside the anonymous listeners.
     */
    Context mContext = this;
    TextView tv_titlebar, tv_rightPic;
    LinearLayout ll_titlebar_left;
    SuperRecyclerView recyclerView;
    /**
     * The worker thread sends message 1 with the response body, or message 0 when the request
     * failed, both with the page asked for in arg1. This callback runs on the looper of the thread
     * that built the activity. An answer for another page than the one now due is stale (a refresh
     * came in between) and dropped; every other message first hides the refresh and load-more
     * spinners.
     */
    Handler mhandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 != page) {
                return false;
            }
            closeLoading(recyclerView);
            switch (msg.what) {
                case 0:
                    Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    try {
                        // Expects an object with a string "state". A state of "1" means success,
                        // with a "data" array of objects that each hold "id" and "url".
                        JSONObject obj = new JSONObject((String) msg.obj);
                        String state = obj.getString("state");
                        if (state != null && state.equals("1")) {
                            // Page 1 comes from a pull-to-refresh or the first load, so it
                            // replaces the list and the picks made in it instead of appending to it.
                            if (page == 1) {
                                listData.clear();
                                selectList.clear();
                                selectCount = 0;
                                updatePos = -1;
                                initRight(0);
                            }
                            JSONArray jsonArray = obj.getJSONArray("data");
                            List<Photo> list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Photo photo = new Photo();
                                JSONObject img = new JSONObject(jsonArray.get(i).toString());
                                photo.setPhoto_id(img.getString("id"));
                                photo.setPath(img.getString("url"));
                                list.add(photo);
                            }
                            // A page shorter than pagesize counts as the last one. With 32 per
                            // page, a reply of 20 items stops further load-more calls until a
                            // refresh adds the listener back.
                            if (list.size() < pagesize) {
                                recyclerView.removeMoreListener();
                            }
                            // Advanced only after a successful parse, so page always names the
                            // next page to request, and a failed request leaves it unchanged for a
                            // retry.
                            page++;
                            listData.addAll(list);
                            photoGridAdapter.notifyDataSetChanged();
                        } else {
                            // Any other state shows the server's "message" when it is present,
                            // otherwise the generic failure text.
                            Toast.makeText(mContext, obj.isNull("message") ? "获取数据失败" : obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged. The spinners are already hidden and
                        // page is not advanced, so the next refresh or load-more asks for the same
                        // page again.
                        e.printStackTrace();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * All photos loaded so far across pages, in server order; grid positions index into this list.
     */
    List<Photo> listData = new ArrayList<>();

    /**
     * In single-pick mode (maxCount 1), the position of the one checked photo, or -1 when none is
     * checked.
     */
    int updatePos = -1;
    /**
     * Number of picks in multi-pick mode; onItemCheck keeps it equal to selectList's size, and a
     * page-1 reply resets it.
     */
    int selectCount = 0;
    /**
     * Next page to ask for, starting at 1; a refresh resets it and each successful reply
     * increments it.
     */
    int page = 1;
    /**
     * Page size sent to the server and also used to detect the last page.
     */
    int pagesize = 32;
    SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    OnMoreListener onMoreListener;
    String platform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.__picker_activity_rong_pic);
        StatusBarUtil.setStatusBarColor(this, R.color.__picker_white);
        StatusBarUtil.StatusBarLightMode(this);
        initWidgets();
        // Read after initWidgets and before initRight, so the counter text already shows the
        // caller's limit.
        maxCount = getIntent().getIntExtra("pics", 0);
        initRight(selectedItemCount);
        // The grid is set up last, and setting it up also starts the first load.
        initGridView();
    }

    private void getData() {
        platform = getIntent().getStringExtra("platform");
        // A null platform is encoded as the text "null".
        // The server's base address is the "picker.server" system property, the named one by default.
        final int requestPage = page;
        final String path = System.getProperty("picker.server", "https://mcp.api.media-library.example") + "/oss/resource/list?type=image&page="+requestPage+"&pagesize="+pagesize+"&platform=" + encodeQueryValue(platform);
        // The request runs on its own thread because Android forbids network calls on the main
        // thread; results come back only through mhandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(path.trim());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    // Only a 200 response sends message 1. Other codes and IOExceptions send message 0.
                    if (HttpURLConnection.HTTP_OK == urlConnection.getResponseCode()) {
                        InputStream is = urlConnection.getInputStream();
                        // The body is collected as raw bytes and decoded once at the end, so a
                        // UTF-8 character split across two 1024-byte reads still decodes
                        // correctly.
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while (-1 != (len = is.read(buffer))) {
                            baos.write(buffer, 0, len);
                            baos.flush();
                        }
                        is.close();
                        // In obtainMessage(what, arg1, arg2, obj), what 1 means success, arg1 is
                        // the page and obj is the body text.
                        mhandler.obtainMessage(1, requestPage, 0, baos.toString("utf-8")).sendToTarget();
                    } else {
                        mhandler.obtainMessage(0, requestPage, 0).sendToTarget();
                    }
                    urlConnection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                    mhandler.obtainMessage(0, requestPage, 0).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * URL-encodes a query value as UTF-8, turning spaces into + and reserved characters into %XX
     * escapes. Every Java platform must support UTF-8, so the wrapped exception is not expected.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void initGridView() {
        recyclerView = findViewById(R.id.recyclerView);

        // Four columns, scrolling vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Stretches the load-more progress view across the full width of the grid.
        recyclerView.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // A short page removed the more listener: the reloaded list may have more pages again.
                recyclerView.setupMoreListener(onMoreListener, 1);
                getData();
            }
        };
        recyclerView.setRefreshListener(onRefreshListener);
        // Posted so the spinner appears once the view is attached. It makes the first load, of page 1.
        recyclerView.getSwipeToRefresh().post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setRefreshing(true);
                onRefreshListener.onRefresh();
            }
        });
        // The field is assigned here, after the first load was posted. The posted runnable runs
        // only after onCreate returns, so onRefresh finds onMoreListener already set.
        recyclerView.setupMoreListener(onMoreListener = new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                // Asks for page as it stands, which is the next page not yet loaded.
                getData();
            }
        }, 1);
        photoGridAdapter = new PicGridAdapter(this, listData);
        recyclerView.setAdapter(photoGridAdapter);
        // isCheck is the photo's state before the tap. The listener stores !isCheck and keeps the
        // pick list and the counter in step with it.
        photoGridAdapter.setOnItemCheckedListener(new PicGridAdapter.OnItemCheckedListener() {
            @Override
            public boolean onItemCheck(int position, boolean isCheck) {
                // Single-pick mode, where a new check clears the previous one. Example: with
                // updatePos 3, tapping unchecked photo 5 unchecks 3, checks 5, sets updatePos to 5
                // and the counter to 1; tapping 5 again unchecks it and sets updatePos back to -1.
                if (maxCount == 1) {
                    if (updatePos != -1 && updatePos != position) {
                        listData.get(updatePos).setSelected(false);
                        photoGridAdapter.notifyItemChanged(updatePos);
                    }
                    listData.get(position).setSelected(!isCheck);
                    photoGridAdapter.notifyItemChanged(position);
                    if (!isCheck) {
                        updatePos = position;
                        initRight(1);
                        selectList.clear();
                        selectList.add(listData.get(position));
                    } else {
                        updatePos = -1;
                        initRight(0);
                        selectList.clear();
                    }
                } else {
                    // Under the limit any toggle is allowed, and selectCount moves by one in the
                    // matching direction.
                    if (selectCount < maxCount) {
                        listData.get(position).setSelected(!isCheck);
                        photoGridAdapter.notifyItemChanged(position);
                        if (!isCheck) {
                            selectCount++;
                            selectList.add(listData.get(position));
                        } else {
                            selectCount--;
                            selectList.remove(listData.get(position));
                        }
                        initRight(selectCount);
                    } else {
                        // At the limit only unchecking is allowed. Example: with maxCount 9 and 9
                        // picks, tapping a checked photo drops the count to 8, while tapping an
                        // unchecked one only shows the over-limit toast.
                        if (selectCount == maxCount && isCheck) {
                            selectCount--;
                            selectList.remove(listData.get(position));
                            listData.get(position).setSelected(!isCheck);
                            photoGridAdapter.notifyItemChanged(position);
                            initRight(selectCount);
                        } else {
                            Toast.makeText(mContext, "您已经超过最大选择数目", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return false;
            }
        });
        photoGridAdapter.setOnPhotoClickListener(new PicGridAdapter.OnPhotoClickedListener() {
            @Override
            public boolean onPhotoClick(int position) {
                Bundle bundle = new Bundle();
                // The viewer gets every loaded path in grid order, so the grid position also
                // indexes that list. The index is sent 1-based, and WatchBigpicsActivity subtracts
                // the 1 again.
                bundle.putStringArrayList("photos", transData(listData));
                bundle.putInt("index", position + 1);
                bundle.putString("type","image");
                Intent intent = new Intent(mContext, WatchBigpicsActivity.class);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.__picker_zoom_in, R.anim.__picker_slide_right_out);
                return false;
            }
        });
    }

    /**
     * Maps photos to their paths, keeping the list order.
     */
    private ArrayList<String> transData(List<Photo> listData) {
        ArrayList<String> list = new ArrayList<>();
        for (Photo listpic : listData) {
            list.add(listpic.getPath());
        }
        return list;
    }

    private void initWidgets() {
        tv_titlebar = findViewById(R.id.titlebar_title);
        tv_titlebar.setText("融媒体图片库");
        ll_titlebar_left = findViewById(R.id.ll_titlebar_left);
        ll_titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_rightPic = findViewById(R.id.title_bar_right_text);
        tv_rightPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done puts the paths from the caller's "selectPhotos" extra first, then the paths
                // picked here. The result is set and the screen closed only when the combined list
                // is not empty.
                ArrayList<String> selectedPhotos = new ArrayList<>();
                if (getIntent().getStringArrayListExtra("selectPhotos") != null
                        && getIntent().getStringArrayListExtra("selectPhotos").size() > 0) {
                    selectedPhotos.addAll(getIntent().getStringArrayListExtra("selectPhotos"));
                }
                selectedPhotos.addAll(getList());
                if (selectedPhotos != null && selectedPhotos.size() > 0) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("SELECTED_PHOTOS", selectedPhotos);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back returns only the paths picked on this screen, without the "selectPhotos" ones, and
        // marks the result as cancelled.
        Intent intent = new Intent();
        intent.putStringArrayListExtra("SELECTED_PHOTOS", getList());
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Paths of selectList, in pick order.
     */
    private ArrayList<String> getList() {
        ArrayList<String> list = new ArrayList<>();
        for (Photo photo : selectList) {
            list.add(photo.getPath());
        }
        return list;
    }

    /**
     * The parameter hides the field of the same name. The button shows the count against maxCount
     * and is disabled and grey at zero, so Done can't be pressed while nothing is picked here.
     */
    private void initRight(int selectedItemCount) {
        tv_rightPic.setText(getString(R.string.__picker_done_with_count,
                selectedItemCount,
                maxCount));
        if (selectedItemCount == 0) {
            tv_rightPic.setEnabled(false);
            tv_rightPic.setTextColor(Color.parseColor("#b3b3b4"));
        } else {
            tv_rightPic.setTextColor(Color.parseColor("#0a94e4"));
            tv_rightPic.setEnabled(true);
        }
    }

    /**
     * Stops the refresh spinner, the load-more state and the load-more progress together, because
     * one reply may end either kind of load; does nothing before the grid is set up.
     */
    private void closeLoading(SuperRecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.setRefreshing(false);
            recyclerView.setLoadingMore(false);
            recyclerView.hideMoreProgress();
        }
    }
}
