/*
 * Turns a list of point offers into list rows showing rounded points, a two-decimal price and a
 * buy button. The creating fragment doubles as the click listener, and each button reports its
 * offer's id to it. The list starts empty and is replaced as a whole by addList, which triggers a
 * redraw.
 */
package sk.ixrenex.android.groupin.core.ui.point;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.inject.Inject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.fragment.RoboFragment;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.ui.post.CommentLayoutCreator;
import sk.ixrenex.android.groupin.integration.model.PointOfferInfo;

public class PointsSelectionAdapter extends BaseAdapter {

    /**
     * Filled by the injectMembers call at the end of the constructor.
     */
    @Inject
    CommentLayoutCreator layoutCreator;

    private LayoutInflater inflater;
    private List<PointOfferInfo> pointOffers;
    private final BuyButtonClickListener buyButtonClickListener;

    public PointsSelectionAdapter(RoboFragment fragment) {
        pointOffers = new ArrayList<>();
        inflater = LayoutInflater.from(fragment.getActivity());
        // The fragment must implement BuyButtonClickListener; any other fragment makes this cast
        // throw ClassCastException.
        buyButtonClickListener = (BuyButtonClickListener) fragment;
        // Injection runs last, after the inflater and listener are set, using the injector of the
        // fragment's activity.
        RoboGuice.getInjector(fragment.getActivity()).injectMembers(this);
    }

    @Override
    public int getCount() {
        return pointOffers.size();
    }

    @Override
    public PointOfferInfo getItem(int position) {
        return pointOffers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the offer ids, the same value later passed to the buy listener.
        return pointOffers.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewGroup view = (ViewGroup) convertView;
        PointOfferViewHolder holder;
        // A fresh row is inflated only when there is no recycled view; its child views are looked
        // up once and cached in a holder stored as the view's tag, which recycled rows read back.
        if(view == null) {
            Ln.v("View was null, inflating new");
            view = (ViewGroup) this.inflater.inflate(
                    R.layout.layout_points_buy_preview, parent, false);
            holder = new PointOfferViewHolder();
            holder.tvPointsValue = (TextView) view.findViewById(R.id.tv_points_value);
            holder.tvPriceValue = (TextView) view.findViewById(R.id.tv_price_value);
            holder.btnBuyPoints = view.findViewById(R.id.btn_buy_points);
            view.setTag(holder);
        }
        else {
            holder = (PointOfferViewHolder) view.getTag();
        }
        final PointOfferInfo pointOfferInfo = pointOffers.get(position);

        // Points are rounded to a whole number half-up and printed without exponent, for example
        // 12.5 becomes "13".
        holder.tvPointsValue.setText(inflater.getContext().getResources().getString(
                R.string.groupin_points_selection_points_value,
                pointOfferInfo.getPoints().setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString()));

        // The Google in-app price is rounded to two decimals half-up, for example 4.995 becomes
        // "5.00".
        holder.tvPriceValue.setText(inflater.getContext().getResources().getString(
                R.string.groupin_points_selection_price_label,
                pointOfferInfo.getInAppPurchaseGoogle().setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()));

        // The click listener is replaced on every bind, so a recycled row reports the id of the
        // offer it currently shows.
        holder.btnBuyPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyButtonClickListener.onButtonClicked(pointOfferInfo.getId());
            }
        });

        return view;
    }

    /**
     * A null list is ignored and the current rows stay; any other list, including an empty one,
     * replaces all rows and refreshes the view.
     */
    public void addList(List<PointOfferInfo> downloadedOffers){
        if (downloadedOffers != null) {
            pointOffers.clear();
            pointOffers.addAll(downloadedOffers);
            notifyDataSetChanged();
        }
    }

    private static class PointOfferViewHolder {
        TextView tvPointsValue;
        TextView tvPriceValue;
        View btnBuyPoints;
    }

    public interface BuyButtonClickListener {
        void onButtonClicked(int pointOfferId);
    }
}
