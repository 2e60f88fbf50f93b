/*
 * Supplies a fixed list of HandlerAdapter instances to a Register by tag. The constructor builds
 * all eleven adapters once and files them under "default". onRegister hands over the list for the
 * tag it is given.
 */
package com.yanzhenjie.andserver.register;

import android.content.Context;

import com.lantedor.android.tdxface.web.api.AdvertisingMappingAdapter;
import com.lantedor.android.tdxface.web.api.DeviceApiRouter;
import com.lantedor.android.tdxface.web.api.FaceMappingAdapter;
import com.lantedor.android.tdxface.web.api.PersonMappingAdapter;
import com.lantedor.android.tdxface.web.controller.DeviceMappingAdapter;
import com.lantedor.android.tdxface.web.controller.FaceRouter;
import com.lantedor.android.tdxface.web.controller.IndexMappingAdapter;
import com.lantedor.android.tdxface.web.controller.RouteAdapter;
import com.lantedor.android.tdxface.web.controller.RouteRegistry;
import com.lantedor.android.tdxface.web.support.StoragePathWebsite;
import com.yanzhenjie.andserver.framework.handler.HandlerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Adapter register.</p>
 */
public final class AdapterRegister implements OnRegister {

    private Map<String, List<HandlerAdapter>> mMap = new HashMap<>();

    public AdapterRegister() {
        List<HandlerAdapter> adapterList = new ArrayList<>();
        adapterList.add(new DeviceApiRouter());
        adapterList.add(new AdvertisingMappingAdapter());
        adapterList.add(new RouteRegistry());
        adapterList.add(new FaceRouter());
        adapterList.add(new DeviceMappingAdapter());
        adapterList.add(new RouteAdapter());
        adapterList.add(new PersonMappingAdapter());
        adapterList.add(new FaceMappingAdapter());
        // Fully qualified because a PersonMappingAdapter class from the api package is imported
        // above. Both classes are registered.
        adapterList.add(new com.lantedor.android.tdxface.web.controller.PersonMappingAdapter());
        adapterList.add(new IndexMappingAdapter());
        adapterList.add(new StoragePathWebsite());
        // The same adapter instances are reused on every onRegister call for this tag.
        mMap.put("default", adapterList);
    }

    @Override
    public void onRegister(Context context, String tag, Register registry) {
        List<HandlerAdapter> adapterList = mMap.get(tag);
        // An unknown tag yields null and an empty list registers nothing, so tags other than
        // "default" add no adapters.
        if (adapterList != null && !adapterList.isEmpty()) {
            for (HandlerAdapter adapter : adapterList)
                registry.addAdapter(adapter);
        }
    }
}
