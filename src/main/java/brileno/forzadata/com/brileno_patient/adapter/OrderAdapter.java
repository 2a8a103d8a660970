/*
 * Shows a list of Deal orders, one row each, with the creation time, a status label, the doctor's
 * photo and name, the service name and the price. Rows are recycled through a ViewHolder.
 * upDateList swaps in a new list and tells the view to redraw. The status code chooses one color,
 * and initTextColor applies it to both the status and the price. The photo view's tag remembers
 * the URL it last loaded, so a recycled row skips loading an image it already shows.
 */
package brileno.forzadata.com.brileno_patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.domain.Deal;
import brileno.forzadata.com.brileno_patient.utils.DateUtil;

import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.RoundImageView;

public class OrderAdapter extends BaseAdapter
{

    private List<Deal> mDatas;

    private Context context;

    public OrderAdapter(Context context, List<Deal> datas)
    {
        this.context = context;
        this.mDatas = datas;
    }

    /**
     * 刷新列表
     */
    public void upDateList(List<Deal> mDatas)
    {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mDatas.size();
    }

    @Override
    public Deal getItem(int position)
    {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        final Deal item = mDatas.get(position);
        ViewHolder holder;
        if (view == null)
        {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.brileno_order_item, null);
            view.setTag(holder);
        } else
        {
            holder = (ViewHolder) view.getTag();
        }
        // The child views are looked up again on every bind, whether the row is new or recycled.
        holder.time = (TextView) view.findViewById(R.id.time);
        holder.status = (TextView) view.findViewById(R.id.status);
        holder.head_photo = (RoundImageView) view.findViewById(R.id.head_photo);
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.service_name = (TextView) view.findViewById(R.id.service_name);
        holder.price = (TextView) view.findViewById(R.id.price);

        // The created timestamp goes through Date(long), so it is taken as milliseconds since the
        // epoch.
        String timeStr = DateUtil.fortmat2yyyyMMddHHmmss1(new Date(item.getCreatedTs()));
        holder.time.setText(context.getString(R.string.order_time) + timeStr);
        // Gives a color resource id, which getColor then turns into the actual color value.
        int color = initTextColor(item.getStatusInt());
        holder.status.setTextColor(context.getResources().getColor(color));
        holder.status.setText(item.getStatus());
        String url = item.getDoctor().getPhoto();
        if (StringUtils.isEmpty(url))
        {
            // Cancels any load still pending for this recycled view so an older photo can't land
            // on it, and clears the tag so the next real URL is loaded again.
            ImageLoader.getInstance().cancelDisplayTask(holder.head_photo);
            holder.head_photo.setImageResource(R.drawable.default_doctor_head);
            holder.head_photo.setTag(null);
        } else
        {
            // Loads only when the URL differs from the one last requested for this view, so
            // rebinding the same row does not reload it.
            if (!url.equals(holder.head_photo.getTag()))
            {
                holder.head_photo.setTag(url);
                ImageLoader.getInstance().displayImage(url, holder.head_photo);
            }
        }
        holder.name.setText(item.getDoctor().getName());
        holder.service_name.setText(item.getServiceName());
        holder.price.setTextColor(context.getResources().getColor(color));
        holder.price.setText("¥" + item.getPrice());
        return view;
    }

    /**
     * 设置颜色
     */
    private int initTextColor(int status)
    {
        int color;
        switch (status)
        {
        case 1:
        case 9:
            color = R.color.yellow;
            break;
        case 7:
            color = R.color.blue;
            break;
        case 0:
        case 2:
        case 6:
            color = R.color.rose_red;
            break;
        default:
            color = R.color.text_color_999;
            break;
        }
        return color;
    }

    static final class ViewHolder
    {

        TextView time;

        TextView status;

        RoundImageView head_photo;

        TextView name;

        TextView service_name;

        TextView price;
    }
}
