/*
 * Turns an API address from the fragment arguments into a grid of rows. onCreateView builds the
 * GridView and adapter, then calls load(). load() sends a GET through the app's shared OkHttp
 * client with the access token added by Constants.requestreformer. The JSON reply is parsed on
 * OkHttp's background thread into a ListResponse. If its status is "ok", the list is handed to
 * show() on the UI thread. show() replaces the shared items list that RowAdapter reads and
 * refreshes the grid. A tap looks at the runtime class of the tapped item and calls the matching
 * method of the host activity's ClickListener. Subclasses only pick the address and column count
 * or override load() and getUrl().
 */
package com.jalrovio.instube.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalrovio.instube.R;
import com.jalrovio.instube.RapidRepost;
import com.jalrovio.instube.interfaces.ClickListener;
import com.jalrovio.instube.models.FeedModel;
import com.jalrovio.instube.privateapi.ListResponse;
import com.jalrovio.instube.privateapi.User;
import com.jalrovio.instube.utils.Constants;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A grid of media, users or tags loaded from the API address in its arguments. A tap hands the
 * item to the hosting screen's ClickListener.
 */
public class ApiListFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Argument keys shared by withArguments and the readers below.
	 */
	static final String URL = "url";
	static final String COLUMNS = "columns";

	/**
	 * The one list the adapter and the click handler index. It is changed only on the UI thread
	 * through show().
	 */
	final List<Object> items = new ArrayList<>();
	BaseAdapter adapter;

	/**
	 * Generic in T so subclass factories get their own type back without a cast.
	 */
	static <T extends ApiListFragment> T withArguments(T fragment, String url, int columns) {
		Bundle args = new Bundle();
		args.putString(URL, url);
		args.putInt(COLUMNS, columns);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView grid = new GridView(getActivity());
		// Without arguments the grid has one column. getUrl must then be overridden, as
		// RapidRepostLFragment does, because the base getUrl reads the arguments.
		grid.setNumColumns(getArguments() == null ? 1 : getArguments().getInt(COLUMNS));
		// The adapter is created before load() because RapidRepostLocalFragment's load() calls
		// show() synchronously, and show() needs it.
		adapter = new RowAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		load();
		return grid;
	}

	protected String getUrl() {
		return getArguments().getString(URL);
	}

	protected void load() {
		// A new request is built each load, so the token and api_url setting in effect at that
		// moment are used.
		Request request = Constants.requestreformer(new Request.Builder().url(getUrl()).get().build());
		RapidRepost.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ListResponse parsed = null;
				try {
					// string() reads the whole body and closes it.
					parsed = new Gson().fromJson(response.body().string(), ListResponse.class);
				} catch (JsonSyntaxException e) {
					// Not JSON, such as an HTML error page: handled like a reply that is not ok.
				}
				final ListResponse list = parsed;
				// getActivity() is null once the fragment has left its activity, and the reply is
				// then dropped. A reply whose status is not "ok" leaves the grid unchanged.
				if (list != null && "ok".equals(list.getStatus()) && getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							show(list.getList());
						}
					});
				}
			}
		});
	}

	void show(List<?> list) {
		// Clearing first makes each load replace the rows instead of appending to them.
		items.clear();
		items.addAll(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = items.get(position);
		// The cast requires every host activity to implement ClickListener. Otherwise the tap
		// throws ClassCastException.
		ClickListener listener = (ClickListener) getActivity();
		if (item instanceof FeedModel) {
			listener.onItemClick((FeedModel) item);
		} else if (item instanceof User) {
			// The long pk is turned into a string, for example 42 becomes "42".
			listener.loadProfile(((User) item).getPk() + "");
		} else {
			// Any item that is neither a FeedModel nor a User is taken to be a Tag.
			listener.loadTags(((ListResponse.Tag) item).getName());
		}
	}

	class RowAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since items carry no stable id.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row is reused as is, so every field below is reset for each position.
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
			}
			Object item = items.get(position);
			String image = null;
			// Tags keep this toString text, such as "#sun (12)".
			String text = item.toString();
			if (item instanceof FeedModel) {
				image = ((FeedModel) item).getImage_url();
				// Media rows show the owner's name with an "@" prefix, for example "@bob".
				text = "@" + ((FeedModel) item).getUsername();
			} else if (item instanceof User) {
				image = ((User) item).getProfilePicUrl();
				text = ((User) item).getUsername();
			}
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			// Visibility is set every time because a recycled row may have hidden the image for a
			// tag.
			imageView.setVisibility(image == null ? View.GONE : View.VISIBLE);
			Picasso.with(parent.getContext()).load(image).placeholder(R.drawable.place_holder).into(imageView);
			((TextView) view.findViewById(R.id.text)).setText(text);
			return view;
		}
	}
}
