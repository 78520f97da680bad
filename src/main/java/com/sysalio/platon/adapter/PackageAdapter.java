/*
 * Lists result packages in a RecyclerView, one row per PackageItem, showing the name and a status
 * icon. When a row is selected, its view and analyze buttons appear. Both buttons start a
 * ResultLoadTask for the row's package id, differing only in the flag passed to it. Plain and long
 * clicks on a row go to the listener with the row's position, and SelectableAdapter supplies the
 * selection state that binding reads.
 */
package com.sysalio.platon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysalio.platon.R;
import com.sysalio.platon.task.ResultLoadTask;

import java.util.List;

public
class PackageAdapter extends SelectableAdapter {

    private static final String TAG = "e";

    private PackageViewHolder.OnItemActionListener listener;
    Context context;
    /**
     * The caller's list is stored as is, so changes to it are seen on the next count or bind.
     */
    private List<PackageItem> packages;

    public PackageAdapter(Context context, PackageViewHolder.OnItemActionListener listener, List<PackageItem> packages) {
        this.listener = listener;
        this.context = context;
        this.packages = packages;
    }

    @Override
    public
    int getItemCount() {
        return packages.size();
    }

    @Override
    public
    int getItemViewType(int position) {
        // Every row uses the same layout, so all holders can be reused for any row.
        return 1;
    }

    @Override
    public
    void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((PackageViewHolder) holder, position);
    }

    @Override
    public
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPackageViewHolder(parent, viewType);
    }


    public PackageViewHolder createPackageViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.paket, parent, false);
        return new PackageViewHolder(view, listener);
    }

    public void bindViewHolder(final PackageViewHolder holder, final int position) {

        final PackageItem item = packages.get(position);

        final int packageId = item.packageId;
        final String packageName = item.name;

        // The package id, kept as text on the holder.
        holder.rowId = "" + packageId;
        holder.nameText.setText(packageName);

        // uid must not be null, since equals is called on it. Any value other than "0" shows the
        // status icon.
        boolean loaded = item.uid.equals("0");
        if (!loaded) {
            holder.statusIcon.setVisibility(View.VISIBLE);
        } else {
            holder.statusIcon.setVisibility(View.INVISIBLE);
        }

        // Listeners are set again on each bind, so a recycled holder's buttons always act on the
        // item currently shown.
        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("item.getId(): " + item.getPackageId());
                // Starts the load for this package with the flag false. The analyze button below
                // uses true.
                new ResultLoadTask(context, item.getPackageId(), false).execute();
            }
        });

        holder.analyzeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ResultLoadTask(context, item.getPackageId(), true).execute();
            }
        });

        // Only the selected row shows its buttons. The others collapse them with GONE, so they
        // take up no space.
        holder.buttonLayout.setVisibility(isSelected(position) ? View.VISIBLE : View.GONE);
    }

    public static
    class PackageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private static final String TAG = "e$b";


        public interface OnItemActionListener {
            void onItemClick(int position);

            boolean onItemLongClick(int position);
        }

        /**
         * Field initializers run after super(itemView), so itemView is already set when this
         * lookup happens.
         */
        View buttonLayout = itemView.findViewById(R.id.btnlayout);
        public final View rootView;
        public final TextView nameText;
        public final Button deleteButton;
        public final Button editButton;
        public final Button shareButton;
        public final Button viewButton;
        public final Button analyzeButton;
        public final ImageView statusIcon;
        public String rowId;

        private OnItemActionListener listener;

        public
        PackageViewHolder(View itemView, OnItemActionListener listener) {
            super(itemView);
            rootView = itemView;
            nameText = (TextView) itemView.findViewById(R.id.txtad);
            viewButton = (Button) itemView.findViewById(R.id.btnincele);
            editButton = (Button) itemView.findViewById(R.id.btnduzenle);
            analyzeButton = (Button) itemView.findViewById(R.id.btnanaliz);
            deleteButton = (Button) itemView.findViewById(R.id.btnsil);
            shareButton = (Button) itemView.findViewById(R.id.btnpaylas);
            statusIcon = (ImageView) itemView.findViewById(R.id.imgdurum);
            this.listener = listener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public
        void onClick(View v) {
            if (listener != null) {
                // With no listener, clicks are ignored and long clicks report that they were not
                // consumed.
                listener.onItemClick(getPosition());
            }
        }

        @Override
        public
        boolean onLongClick(View v) {
            if (listener != null) {
                return listener.onItemLongClick(getPosition());
            }
            return false;
        }
    }

    /**
     * A plain data holder whose package-private fields the adapter reads directly.
     */
    public static
    class PackageItem {

        int position;
        int packageId;
        String uid;
        String name;
        String className;
        String courseCode;
        String courseName;
        String creator;
        String date;

        /**
         * Leaves uid null, so binding such an item throws at the uid check.
         */
        public
        PackageItem() {
        }

        public
        PackageItem(int packageId, String uid, String name, String className, String courseCode, String courseName, String creator, String date) {
            // position takes the package id rather than a list index.
            this.position = packageId;
            this.packageId = packageId;
            this.uid = uid;
            this.name = name;
            this.className = className;
            this.courseCode = courseCode;
            this.courseName = courseName;
            this.creator = creator;
            this.date = date;
        }

        public
        int getPackageId() {
            return packageId;
        }

        @Override
        public
        String toString() {
            // Both branches return name, so the creator never changes the text and a null name
            // gives null.
            if (creator != null) {
                return name;
            }
            return name;
        }
    }
}
