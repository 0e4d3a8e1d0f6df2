/*
 * Turns a list of KeyValueOption terms into list rows for MatchTermFragment and lets the user pick
 * one entry per option. The constructor splits each valid option's numbered entries into TermGroup
 * rows: a header row followed by continuation rows, each copying the option's key, name and
 * current value. getView draws either a header, with the option title and the chosen entry's
 * label, or a continuation row, and marks the entry whose key equals the row's value. A click
 * records the chosen key in selections, resets the value of the option's other rows to 0 and asks
 * the fragment's adapter to redraw.
 */
package im.civo.client.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.model.KeyValueOption;
import im.civo.client.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MatchTermAdapter extends BaseAdapter {

    /**
     * TermGroup rows in display order. It stays null when the constructor gets a null list, and
     * getCount then returns 0.
     */
    List items;
    /**
     * Maps each option key to its chosen entry key. It is filled with every option's current
     * value, invalid options included, and updated on each click.
     */
    Map selections;
    /**
     * Built from the application context, not from the parent fragment.
     */
    LayoutInflater inflater = (LayoutInflater) ApplicationCivo.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    /**
     * Supplies the tick image through setTermImage, and the adapter that the click handlers
     * refresh.
     */
    final MatchTermFragment parent;

    MatchTermAdapter(MatchTermFragment parent, List termOptions) {
        super();
        this.parent = parent;
        if (termOptions != null && termOptions.size() >= 0) {
            items = new ArrayList();
            selections = new HashMap();
            for (Iterator optionIterator = termOptions.iterator(); optionIterator.hasNext(); ) {
                KeyValueOption option = (KeyValueOption)optionIterator.next();

                selections.put(option.key, option.value);

                // Options whose valid flag is false get a selections entry but no rows.
                if (option.valid) {
                    // the first row holds options 1-3, every following row holds up to four options
                    int i = 1;
                    TermGroup termGroup = null;
                    // Entries are read by consecutive integer keys starting at 1, so the loop
                    // stops at the first missing key, and an option without key 1 yields no row.
                    // Example: keys 1..9 give rows {1,2,3}, {4,5,6,7} and {8,9}, because a new row
                    // starts at 1, 4 and 8.
                    while (option.items.containsKey(i)) {
                        if (i == 1 || i % 4 == 0) {
                            if (termGroup != null) {
                                items.add(termGroup);
                            }
                            termGroup = new TermGroup(parent);
                            termGroup.valid = option.valid;
                            termGroup.key = option.key;
                            termGroup.name = option.name;
                            termGroup.value = option.value;
                            termGroup.items = new LinkedHashMap();
                            termGroup.isHeader = i == 1;
                        }
                        // The LinkedHashMap keeps the keys in ascending insertion order, so
                        // getView can map the nth entry to the nth slot.
                        termGroup.items.put(i, option.items.get(i));
                        i++;
                    }
                    // Adds the last, possibly partial, row, which the loop itself never pushes.
                    if (termGroup != null) {
                        items.add(termGroup);
                    }
                }
            }
        }
        Log.e("Match list adapter count", items == null ? "null" : items.toString());
    }

    @Override
    public int getCount() {
        int result = items == null ? 0 : items.size();
        Log.e("Match list adapter count", result + "");
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The constructor adds only TermGroup objects, so the cast holds for every row.
        final TermGroup data = (TermGroup)items.get(position);
        View view;
        // A new view is inflated on each call and convertView is not reused. Header rows use three
        // id slots and continuation rows four, matching the row sizes built in the constructor.
        if (data.isHeader) {
            view = inflater.inflate(R.layout.item_mterm_p, parent, false);
            Log.e("view", view + " " + position + " " + data.isHeader);
            String tabTitle = data.name;
            ((TextView)view.findViewById(R.id.tv_category_title)).setText(tabTitle);
            TextView tvChoose = (TextView) view.findViewById(R.id.tv_choose_what);
            String whatChoose = null;
            int nextHeaderIndex = position + 1;
            // A value among the header's own keys 1..3 is named here; any other is looked up in
            // the row that holds it.
            if (data.items.containsKey(data.value)) {
                whatChoose = (String) data.items.get(data.value);
            } else {
                // Scans only this option's continuation rows, stopping at the next header. The
                // last row holding its value wins.
                for (int i = nextHeaderIndex; i < items.size(); i++) {
                    TermGroup item = (TermGroup) items.get(i);
                    if (item.isHeader) {
                        break;
                    }
                    if (item.items.containsKey(item.value)) {
                        whatChoose = (String) item.items.get(item.value);
                    }
                }
            }
            // When no row names the value, the label falls back to the option's entry 1.
            if (!StringUtils.isNotEmpty(whatChoose)) {
                whatChoose = (String) data.items.get(1);
            }
            tvChoose.setText(whatChoose);
            // These id arrays are indexed by index - 1, the entry's place within the row.
            final int[] chosenIds = new int[]{R.id.iv_chosen_1, R.id.iv_chosen_2, R.id.iv_chosen_3};
            final int[] termTextViews = new int[]{R.id.tv_term_text_1, R.id.tv_term_text_2, R.id.tv_term_text_3};
            final int[] termBgId = new int[]{R.id.iv_term_bg_1, R.id.iv_term_bg_2, R.id.iv_term_bg_3};
            int index = 1;
            Iterator itr = data.items.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry entry = (Map.Entry) itr.next();
                final int key = (Integer) entry.getKey();
                ImageView ivChoose = (ImageView) view.findViewById(chosenIds[index - 1]);
                // The tick image depends on the current user's rank. It is shown only on the entry
                // whose key equals the row's value, and because keys start at 1, a value of 0
                // hides every tick.
                this.parent.setTermImage(ivChoose, ApplicationCivo.currentUser.rank);
                if (key == data.value) {
                    ivChoose.setVisibility(View.VISIBLE);
                } else {
                    ivChoose.setVisibility(View.INVISIBLE);
                }
                final String value = (String)entry.getValue();
                String[] parts = value.split(" ");
                // A first entry of exactly two space-separated words is split over two text views,
                // so "Any time" becomes "Any" and "time". One word, or three or more, stays in the
                // single view.
                if (index == 1 && parts.length == 2) {
                    ((TextView)view.findViewById(termTextViews[index - 1])).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.l_term_text_1).setVisibility(View.VISIBLE);
                    ((TextView)view.findViewById(R.id.tv_term_text_1_1)).setText(parts[0]);
                    ((TextView)view.findViewById(R.id.tv_term_text_1_2)).setText(parts[1]);
                } else if (index == 1) {
                    TextView tvTerm1 = ((TextView)view.findViewById(termTextViews[index - 1]));
                    view.findViewById(R.id.l_term_text_1).setVisibility(View.INVISIBLE);
                    tvTerm1.setVisibility(View.VISIBLE);
                    tvTerm1.setText(value);
                } else {
                    ((TextView)view.findViewById(termTextViews[index - 1])).setText(value);
                }
                ((ImageView)view.findViewById(termBgId[index-1])).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View viewSender) {
                        // Records the entry's key for this option, then clears the rows after the
                        // header so the continuation rows lose their ticks on the redraw.
                        data.selectByValueSuffix(value);
                        selections.put(data.key, key);
                        for (int j = position + 1; j < items.size(); j++) {
                            TermGroup item = (TermGroup) items.get(j);
                            if (item.isHeader) {
                                break;
                            }
                            item.value = 0;
                        }
                        // notifyDataSetChanged makes getView rebuild the visible rows from the
                        // updated values.
                        MatchTermAdapter.this.parent.adapter.notifyDataSetChanged();
                    }
                });
                index++;
            }
        } else {
            view = inflater.inflate(R.layout.item_mterm_c, parent, false);
            Log.e("view", view + " " + position + " " + data.isHeader);
            final int[] chosenIds = new int[]{R.id.iv_chosen_1, R.id.iv_chosen_2, R.id.iv_chosen_3, R.id.iv_chosen_4};
            final int[] termTextViews = new int[]{R.id.tv_term_text_1, R.id.tv_term_text_2, R.id.tv_term_text_3, R.id.tv_term_text_4};
            final int[] termBgId = new int[]{R.id.iv_term_bg_1, R.id.iv_term_bg_2, R.id.iv_term_bg_3, R.id.iv_term_bg_4};
            int index = 1;
            Iterator itr = data.items.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry entry = (Map.Entry) itr.next();
                final int key = (Integer) entry.getKey();
                ImageView ivChoose = (ImageView) view.findViewById(chosenIds[index - 1]);
                this.parent.setTermImage(ivChoose, ApplicationCivo.currentUser.rank);
                if (key == data.value) {
                    ivChoose.setVisibility(View.VISIBLE);
                } else {
                    ivChoose.setVisibility(View.INVISIBLE);
                }
                final String value = (String)entry.getValue();
                ((TextView)view.findViewById(termTextViews[index - 1])).setText(value);
                ((ImageView)view.findViewById(termBgId[index-1])).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View viewSender) {
                        // Stores this row's key in selections under the option key before the
                        // option's other rows are reset.
                        data.selectByValueSuffix(value);
                        selections.put(data.key, key);
                        // Walks back to this option's header and clears every row on the way. The
                        // value is reset before the isHeader test, so the header is cleared too
                        // before the loop stops. The option's later rows are cleared as well.
                        for (int j = position - 1; j >= 0; j--) {
                            TermGroup item = (TermGroup) items.get(j);
                            item.value = 0;
                            if (item.isHeader) {
                                break;
                            }

                        }
                        for (int j = position + 1; j < items.size() && !((TermGroup) items.get(j)).isHeader; j++) {
                            ((TermGroup) items.get(j)).value = 0;
                        }
                        MatchTermAdapter.this.parent.adapter.notifyDataSetChanged();
                    }
                });
                index++;
            }
        }

        return view;
    }
}
