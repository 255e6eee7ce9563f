/*
 * Feeds a list view one row per vehicle from the list given to the constructor, which it keeps by
 * reference rather than copying. getView inflates a row only when no reusable row is offered, then
 * fills the row's five text fields and colours its status mark on every call. Item ids are vehicle
 * ids rather than positions.
 */
package tr.com.obvatra.infomobil.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tr.com.obvatra.infomobil.R;
import tr.com.obvatra.infomobil.domain.Vehicle;

/**
 * One row per vehicle, with a mark coloured by the vehicle's UI status.
 */
public class ListVehiclesAdapter extends BaseAdapter {

    /**
     * Kept so getView can resolve the status colour resource for each row.
     */
    private Context context;
    private ArrayList<Vehicle> vehicles;
    private LayoutInflater inflater;

    public ListVehiclesAdapter(Context context, ArrayList<Vehicle> vehicles) {
        this.context = context;
        this.vehicles = vehicles;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return vehicles.size();
    }

    @Override
    public Vehicle getItem(int position) {
        return vehicles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id follows the vehicle, not its place in the list, so it stays the same when the
        // list is reordered.
        return vehicles.get(position).getVehicleId();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row still shows the previous vehicle's values. It is safe to reuse because
        // every field and the status colour are set again below.
        if (convertView == null) {
            // attachToRoot is false because the list view adds the returned row itself.
            convertView = inflater.inflate(R.layout.adapter_list_vehicles, parent, false);
        }

        Vehicle vehicle = vehicles.get(position);
        ((TextView) convertView.findViewById(R.id.tvLicenceNumber)).setText(vehicle.getLicenceNumber());
        ((TextView) convertView.findViewById(R.id.tvAddressLineFirst)).setText(vehicle.getAddressLineFirst());
        ((TextView) convertView.findViewById(R.id.tvAddressLineSecond)).setText(vehicle.getAddressLineSecond());
        ((TextView) convertView.findViewById(R.id.tvSpeed)).setText(vehicle.getCurrentSpeed());
        ((TextView) convertView.findViewById(R.id.tvLastUpdate)).setText(vehicle.getLastUpdate());

        int statusColor;
        // Only the active and passive statuses have their own colour; any other value, unknown or
        // new, falls through to status_unknown.
        switch (vehicle.getVehicleUIStatus()) {
            case Vehicle.VEHICLE_STATUS_ACTIVE:
                statusColor = R.color.status_active;
                break;
            case Vehicle.VEHICLE_STATUS_PASSIVE:
                statusColor = R.color.status_passive;
                break;
            default:
                statusColor = R.color.status_unknown;
                break;
        }
        // The colour is resolved from resources on each bind, so it follows the current theme's
        // colour values.
        convertView.findViewById(R.id.viewVehicleStatus)
                .setBackgroundColor(context.getResources().getColor(statusColor));

        return convertView;
    }
}
