/*
 * Binds a list of sound entries into rows of the generator layout, each row showing an image, a
 * name and a transfer button. Tapping a row asks MainActivity to play that entry's sound. Tapping
 * the transfer button stops playback, copies the entry's name, sound and id into static Utils
 * fields and navigates to the menu fragment. The active row is decided by the shared
 * Utils.isPlaying and Utils.pos, so the context must be MainActivity and every list element a
 * ListItem, or the casts below throw.
 */
package com.sm.smfmaincode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

//Display a list of items
class AdapterActivity extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Object> mRecyclerViewItems;
    private final Context mContext;
    private final int ITEM_TYPE_SOUND = 100;

    public AdapterActivity(Context context, List<Object> recyclerViewItems) {
        this.mContext = context;
        this.mRecyclerViewItems = recyclerViewItems;
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.generator, parent, false);
        return new SoundItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final SoundItemViewHolder itemHolder = (SoundItemViewHolder) holder;
        // Throws ClassCastException if the element at this position is not a ListItem.
        final ListItem item = (ListItem) mRecyclerViewItems.get(position);

        // Both branches set the image and the indicator because holders are recycled; without the
        // else, a reused row would keep the playing look of the row it last showed.
        if(Utils.isPlaying && Utils.pos == position) {
            itemHolder.soundItemImage.setImageResource(item.getImagePlaying());
            itemHolder.playingIndicator.setVisibility(View.VISIBLE);
        } else {
            itemHolder.soundItemImage.setImageResource(item.getImageNormal());
            itemHolder.playingIndicator.setVisibility(View.GONE);
        }
        itemHolder.soundItemName.setText(item.getName());
        // Each view is tagged with its adapter position, and the transfer listener reads this tag
        // back into Utils.pos.
        itemHolder.soundItemName.setTag(position);
        itemHolder.soundItemImage.setTag(position);
        itemHolder.transferButton.setTag(position);

        itemHolder.transferButton.setOnClickListener(view -> {
            ((MainActivity) mContext).stopPlaying();
            Utils.selectedRingtoneInt = ((ListItem) mRecyclerViewItems.get(position)).getItemId();
            Utils.soundName = item.getName();
            Utils.soundPath = item.getSoundFile();
            Utils.soundId = item.getItemId();
            Utils.pos = (int) view.getTag();
            // Builds a navigation listener and fires it at once with the transfer button, so the
            // navigation controller is looked up from that button's view.
            Navigation.createNavigateOnClickListener(R.id.action_mainFragment_to_menuFragment).onClick(itemHolder.transferButton);
        });

        itemHolder.listItem.setOnClickListener(v -> {
            ((MainActivity) mContext).playSound(position, item.getSoundFile());
            ((MainActivity) mContext).adClickCounter++;
            Utils.insideApp = true;
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Always the same type, so onCreateViewHolder ignores viewType and inflates the one
        // layout.
        return ITEM_TYPE_SOUND;
    }

    public class SoundItemViewHolder extends RecyclerView.ViewHolder {

        private final ImageView soundItemImage;
        private final TextView soundItemName;
        private final ImageView transferButton;
        private final RelativeLayout listItem;
        private final ImageView playingIndicator;

        SoundItemViewHolder(View itemView) {

            super(itemView);
            soundItemImage = itemView.findViewById(R.id.imageView1);
            soundItemName = itemView.findViewById(R.id.ringText);
            transferButton = itemView.findViewById(R.id.transferbutton);
            listItem = itemView.findViewById(R.id.listItem);
            playingIndicator = itemView.findViewById(R.id.playIndicator);
        }
    }
}
