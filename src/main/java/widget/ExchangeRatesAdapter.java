/*
 * Adapter listing ExchangeRate entries in currency_item rows, each showing unit, id, name and
 * value in four text views. setExchangeRates replaces the list and notifies observers; until it is
 * called getCount reports zero, so getItem and getView are not reached with a null list. Rows are
 * reused through a ViewHolder kept as the view tag.
 */
package widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import feed.ExchangeRate;

import java.util.ArrayList;

import vesti.bg.R;

public class ExchangeRatesAdapter extends BaseAdapter {
	protected ArrayList<ExchangeRate> exRatesArr;
	protected Context context;

	public ExchangeRatesAdapter(Context context) {
		this.context = context;
	}

	public void setExchangeRates(ArrayList<ExchangeRate> exRates) {
		// Keeps the caller's list itself, so later changes to it appear only after another
		// notification.
		this.exRatesArr = exRates;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return exRatesArr != null ? exRatesArr.size() : 0;
	}

	@Override
	public Object getItem(int pos) {
		return exRatesArr.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup list) {
		ExchangeRate exRates = exRatesArr.get(pos);
		ViewHolder holder;

		if (convertView == null) {
			// Inflating against the parent without attaching applies the root's layout params
			// while leaving attachment to the list.
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.currency_item, list, false);

			holder = new ViewHolder();
			holder.currencyUnit = (TextView) convertView
					.findViewById(R.id.currencyunit);
			holder.currencyId = (TextView) convertView
					.findViewById(R.id.currencyid);
			holder.currencyName = (TextView) convertView
					.findViewById(R.id.currencyname);
			holder.currencyValue = (TextView) convertView
					.findViewById(R.id.currencyvalue);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.currencyUnit.setText(exRates.getCurrencyUnit());
		holder.currencyId.setText(exRates.getCurrencyId());
		holder.currencyName.setText(exRates.getCurrencyName());
		holder.currencyValue.setText(exRates.getCurrencyValue());

		return convertView;
	}

	private class ViewHolder {
		TextView currencyUnit, currencyId, currencyName, currencyValue;
	}
}
