/*
 * Lists documents with a type icon, name, readable size and an action label. Tapping the label
 * passes that row's document to an optional listener. Rows are recycled through a holder kept in
 * each view's tag. setDocuments and setSelectedPosition only store the new values, so callers must
 * refresh the list for them to appear.
 */
package adapters;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

import media.info.DocumentItem;

public class DocumentAdapter extends BaseAdapter {
    
    public static final String TAG = "c";
    
    public List<DocumentItem> documents;
    public Context context;
    public LayoutInflater inflater;
    // Set the position of the currently selected item
    public int selectedPosition = -1;
    
    public DocumentAdapter(Context context, List<DocumentItem> documents) {
        this.context = context;
        this.documents = documents;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    
    public int getSelectedPosition() {
        return selectedPosition;
    }
    
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }
    
    public void setDocuments(List<DocumentItem> documents) {
        this.documents = documents;
    }
    
    @Override
    public int getCount() {
        return documents.size();
    }
    
    @Override
    public Object getItem(int position) {
        return documents.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With no recycled row, the layout is inflated once and its four views are cached in the
        // holder so later binds skip the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.feitu_item_document_list, null);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.doc_type_imageView);
            holder.nameText = (TextView) convertView.findViewById(R.id.doc_name_textView);
            holder.sizeText = (TextView) convertView.findViewById(R.id.doc_size_textView);
            holder.actionText = (TextView) convertView.findViewById(R.id.start_play_textView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // getItem returns Object, so a cast is needed. The item is final so the click listener
        // below can capture it.
        final DocumentItem item = (DocumentItem) getItem(position);
        
        // The txt icon is set first, so a type outside 0 to 5 still shows it instead of the icon
        // left from the row's previous binding.
        holder.typeIcon.setImageResource(R.drawable.feitu_icon_txt);
        
        // Icon by document type: 0 image, 1 word, 2 excel, 3 ppt, 4 pdf, 5 txt
        if (item.type == 0) {
            holder.typeIcon.setImageResource(R.drawable.feitu_pictures_no);
        } else if (item.type == 1) {
            holder.typeIcon.setImageResource(R.drawable.feitu_icon_word);
        } else if (item.type == 2) {
            holder.typeIcon.setImageResource(R.drawable.feitu_icon_excel);
        } else if (item.type == 3) {
            holder.typeIcon.setImageResource(R.drawable.feitu_icon_ppt);
        } else if (item.type == 4) {
            holder.typeIcon.setImageResource(R.drawable.feitu_icon_pdf);
        } else if (item.type == 5) {
            holder.typeIcon.setImageResource(R.drawable.feitu_icon_txt);
        }
        
        holder.nameText.setText(item.name);
        // formatFileSize converts the byte count to a locale-aware string in the largest unit that
        // fits, so a size in the millions of bytes shows in MB instead of as a raw number.
        holder.sizeText.setText(Formatter.formatFileSize(context, item.size));
        
        // The listener is replaced on each bind so a recycled row's label reports the document it
        // shows now.
        holder.actionText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Without a listener a tap only passes through the instrumentation calls.
                if (listener != null) {
                    listener.onDocumentClick(item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        
        return convertView;
    }
    
    public static final class ViewHolder {
        public ImageView typeIcon;
        public TextView nameText;
        public TextView sizeText;
        public TextView actionText;
    }
    
    /**
     * This may stay null; the click handler checks for it before calling.
     */
    public OnDocumentClickListener listener;
    
    public void setListener(OnDocumentClickListener listener) {
        this.listener = listener;
    }
    
    public interface OnDocumentClickListener {
        
        public void onDocumentClick(DocumentItem item);
    }
    
}
