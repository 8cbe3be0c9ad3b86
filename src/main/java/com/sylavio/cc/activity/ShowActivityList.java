/*
 * Lists a seller's showcase products below an explanatory header and opens a zoomable image on
 * tap. onCreate reads the seller id, attaches the AlbumView overlay and the anonymous adapter,
 * then requestActvityList loads the whole list in one request with no paging. Tapping a row
 * records an event and loads the product's showPic. Once that image is in the image loader's disk
 * cache, the overlay opens from the row photo's on-screen rectangle. A tap on the overlay or Back
 * runs its cancel animation before hiding it.
 */
package com.sylavio.cc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.ApiResponseHandler;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.api.Modules;
import com.sylavio.cc.model.ProductItem;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.StringUtils;
import com.sylavio.cc.util.TimeUtils;
import com.sylavio.cc.view.AlbumView;
import com.sylavio.cc.view.pullLibrary.PullToRefreshBase;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class ShowActivityList extends MyBasicActivity implements AdapterView.OnItemClickListener {

    private String seller_id;

    /**
     * Filled only by requestActvityList, which replaces its whole contents; its indices match
     * adapter positions.
     */
    private ArrayList<ProductItem> listData = new ArrayList<ProductItem>();

    private DisplayImageOptions imageOptions;

    private AlbumView album;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_list);
        Intent srcIntent = getIntent();
        if (srcIntent != null) {
            seller_id = srcIntent.getStringExtra("seller_id");
            setTitle(srcIntent.getStringExtra("seller_title"));
        }
        imageOptions = ImageLoaderUtils.createDisplayOptions(R.mipmap.default_120, true);

        PullToRefreshListView pullRefresh = (PullToRefreshListView) findViewById(R.id.mListView);
        pullRefresh.setOnItemClickListener(this);
        // The header cannot be selected, so it takes no clicks, but it shifts ListView positions
        // above adapter positions.
        pullRefresh.getRefreshableView().addHeaderView(listViewHeader(), null, false);

        // Pull-to-refresh is off because the list is loaded only once.
        pullRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
        album = AlbumView.attachWindow(this, 0xff000000);
        album.setCanScaleRollBack(true);
        album.setSmallValue(0.5);
        pullRefresh.setAdapter(adapter);
        requestActvityList();
        album.setVisibility(View.GONE);
        album.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                album.cancelView(new AlbumView.OnAnimatorEndListener() {
                    @Override
                    public void scaleAnimationEnd(AlbumView view) {
                        album.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    private View listViewHeader() {
        TextView tv = new TextView(this);
        tv.setText("-    点餐前出示你手机中的优惠券，即可轻松享受优惠    -");
        tv.setTextColor(0xFF686868);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tv.setPadding(0, 20, 0, 20);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        return tv;
    }

    private void requestActvityList() {
        CustomRequestParams params = new CustomRequestParams();
        params.put("seller_id", seller_id);
        ApiRequest.sendRequest("activity/sellerShowList", params, new ApiResponseHandler() {

            public void onArrayData(JSONArray datas) {
                listData.clear();
                // The loop stops at once for a null array, so a null response just clears the
                // list.
                for (int i = 0; (datas != null) && (i < datas.length()); i++) {
                    listData.add(new ProductItem(datas.optJSONObject(i)));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Instrumented
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        VdsAgent.onItemClick(this, adapterView, view, position, id);
        LogUtils.logInfo("onItemClick:position=" + position + "&id=" + id);
        // id, not position, indexes listData. With the header present, position counts the header
        // row, while id comes from getItemId, which returns the adapter position. Example: with
        // only this header added, the first product has position 1 but id 0.
        ApiClient.recordEventType1(this, listData.get((int) id).id, Modules.list.toString(), null);
        final Rect srcRect = new Rect();
        // The photo's rectangle is captured now, while the row is on screen, so the overlay can
        // later grow from it.
        view.findViewById(R.id.photo).getGlobalVisibleRect(srcRect);
        ImageLoader.getInstance().loadImage(listData.get((int) id).showPic, new ImageLoadingListener() {

            public void onLoadingStarted(String s, View view) {
            }

            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The overlay takes a file path, so the image is read back from the disk cache; if
                // the loader kept no disk copy, nothing is shown.
                File list = ImageLoader.getInstance().getDiskCache().get(s);
                if (list != null) {
                    album.setVisibility(View.VISIBLE);
                    album.setImage(list.getPath(), srcRect);
                }
            }

            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    BaseAdapter adapter = new BaseAdapter() {
        public int getCount() {
            return listData.size();
        }

        public Object getItem(int position) {
            return listData.get(position);
        }

        // Returning the position lets row ids double as listData indices in onItemClick.
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Each row is inflated once, and its views are reused through the ViewHolder stored in
            // the tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.adapter_show_activity, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) view.findViewById(R.id.name);
                viewHolder.endDate = (TextView) view.findViewById(R.id.enddate);
                viewHolder.photo = (ImageView) view.findViewById(R.id.photo);
                viewHolder.price = (TextView) view.findViewById(R.id.price);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            ProductItem feature = listData.get(position);
            viewHolder.name.setText(feature.title);
            viewHolder.endDate.setText("有效期至" + TimeUtils.formatSecondsWithPattern("yyyy年MM月dd日", feature.endDate));
            try {
                // Numeric prices get two decimals, for example "12.5" shows as ￥12.50. Text that
                // does not parse as a number is shown unchanged.
                viewHolder.price.setText(StringUtils.formatString("￥%.2f", Double.valueOf(feature.price)));
            } catch (NumberFormatException e) {
                viewHolder.price.setText(feature.price);
            }

            ImageLoader.getInstance().displayImage(feature.pic, viewHolder.photo, imageOptions);
            return view;
        }

        class ViewHolder {

            public TextView name, price, endDate;

            public ImageView photo;
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the overlay is visible, Back closes it with the animation and the screen stays
        // open.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (album != null) && (album.getVisibility() == View.VISIBLE)) {
            album.cancelView(new AlbumView.OnAnimatorEndListener() {
                @Override
                public void scaleAnimationEnd(AlbumView view) {
                    album.setVisibility(View.GONE);
                }
            });
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
