/*
 * Binds each corner module to a row built from the given layout, putting its image URL into
 * imagebtn and its title into corner_module, while CommonAdapter handles row reuse.
 */
package com.ixdalio.rx.adapter;

import com.ixdalio.qx.R;
import com.ixdalio.rx.network.corner.CornerModuleModel;
import com.ixdalio.rx.utils.ViewHolder;

import java.util.List;

/**
 * 角标适配器
 */
public class CornerModuleAdapter extends CommonAdapter<CornerModuleModel.CornerModule> {

    public CornerModuleAdapter(List<CornerModuleModel.CornerModule> cornerModuleList, int layoutId) {
        super(cornerModuleList,layoutId);
    }

    @Override
    public void convert(ViewHolder holder, CornerModuleModel.CornerModule entity) {
        holder.setImage(R.id.imagebtn, entity.getImage_url()).setText(R.id.corner_module, entity.getTitle());
    }
}
