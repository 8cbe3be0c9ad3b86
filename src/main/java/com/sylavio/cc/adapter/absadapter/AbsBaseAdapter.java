package com.sylavio.cc.adapter.absadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavio.cc.R;

import java.util.List;

/**
 * A list adapter over one row layout. Each row view carries its item under R.id.absadapter_id
 * (click handlers read it back) and a ViewHolder that caches the row's child views; the
 * subclass fills the row in onItemAdapter.
 */
public abstract class AbsBaseAdapter<T> extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<T> data;
    private final int layoutId;
    /**
     * Display options shared by all rows (e.g. the image loader's), set once by a subclass.
     */
    private Object options;

    public AbsBaseAdapter(Context context, List<T> data, int layoutId) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.layoutId = layoutId;
    }

    /**
     * Fills one row. The return value is not used by the adapter.
     */
    protected abstract boolean onItemAdapter(ViewHolder holder, T item, int position);

    public Object getOptions() {
        return options;
    }

    public AbsBaseAdapter<T> setOptions(Object options) {
        this.options = options;
        return this;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        T item = getItem(position);
        convertView.setTag(R.id.absadapter_id, item);
        onItemAdapter(holder, item, position);
        return convertView;
    }

    public static class ViewHolder {
        private final View itemView;
        private final SparseArray<View> views = new SparseArray<View>();

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V findView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }

        public ImageView findImageView(int id) {
            return findView(id);
        }

        public ImageView getImageView(int id) {
            return findView(id);
        }

        public TextView findTextView(int id) {
            return findView(id);
        }

        public TextView getTextView(int id) {
            return findView(id);
        }

        public void setText(int id, CharSequence text) {
            findTextView(id).setText(text);
        }
    }
}
