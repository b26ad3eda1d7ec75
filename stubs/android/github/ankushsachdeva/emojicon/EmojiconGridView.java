// Stand-in for the emoji library's EmojiconGridView (github.ankushsachdeva.emojicon), which is not
// served; written from this app's callers (activity/MsgDetail, activity/PersonalMessage): a grid of
// emoji that reports the one tapped.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

public class EmojiconGridView extends GridView {

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}

	private OnEmojiconClickedListener listener;

	EmojiconGridView(Context context, final Emojicon[] emojicons) {
		super(context);
		setNumColumns(4);
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return emojicons.length;
			}

			@Override
			public Object getItem(int position) {
				return emojicons[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
				view.setText(emojicons[position].getEmoji());
				view.setTextSize(28);
				view.setGravity(Gravity.CENTER);
				return view;
			}
		});
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onEmojiconClicked(emojicons[position]);
				}
			}
		});
	}

	void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
		this.listener = listener;
	}
}
