/*
 * Shows a profile's languages in a RecyclerView, one item_language row each, with a flag image, a
 * level image and the language name. The adapter inflates the row layout, casts each holder to
 * Item and binds the ProfileLanguage at that position.
 */
package com.prisavik.ipalsmessenger.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.data.network.model.response.ProfileLanguage

class LanguageAdapter(
    val context: Context,
    val list: List<ProfileLanguage>,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val layoutId: Int = R.layout.item_language

    override fun getItemCount(): Int {
        return list.count()
    }


    /**
     * The cast is valid because onCreateViewHolder only creates Item holders.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as LanguageAdapter.Item).bindData(list[position], context, position)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
        return LanguageAdapter.Item(view)
    }

    class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The list elements are non-null, so the non-null assertion holds for every call that
         * comes from onBindViewHolder.
         */
        fun bindData(item: ProfileLanguage?, context: Context, pos: Int) {
            // Collapse duplicated scheme prefixes in the image URLs
            Glide.with(context).load(item!!.flag.replace("https://https://", "https://").replace("https:https://", "https://"))
                .into(itemView.findViewById<ImageView>(R.id.language_flag))
            Glide.with(context).load(item.level.replace("https://https://", "https://").replace("https:https://", "https://"))
                .into(itemView.findViewById<ImageView>(R.id.language_level))
            itemView.findViewById<TextView>(R.id.language_text).text = item.name
        }
    }
}
