/*
 * Shows search results in a RecyclerView, with one item_search row per SearchResult.
 * onCreateViewHolder wraps each inflated row in Item, and onBindViewHolder hands Item.bindData the
 * entry at that position, the context and the listener. bindData blanks text fields before filling
 * them and loads or clears the picture and flag with Glide. It colors the picture border by online
 * status and the username by sex, and reports click and long-click positions to the
 * AdapterItemListener.
 */
package com.prisavik.ipalsmessenger.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.AdapterItemListener
import com.prisavik.ipalsmessenger.data.network.model.response.SearchResult
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Item count and binding both read list directly, so listener positions index into it.
 */
class SearchAdapter(
    val context: Context,
    val list: List<SearchResult>,
    val listener: AdapterItemListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val layoutId = R.layout.item_search
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * onCreateViewHolder only returns Item, so this cast holds.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Item).bindData(
            item = list[position],
            context = context,
            pos = position,
            listener = listener
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val root = LayoutInflater.from(context)
            .inflate(layoutId, parent, false)
        return Item(root)
    }


    class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The suppression covers the " ago." text joined onto joinedOn below.
         */
        @SuppressLint("SetTextI18n")
        fun bindData(
            item: SearchResult,
            context: Context,
            pos: Int,
            listener: AdapterItemListener
        ) {
            // Returning true consumes the long press, so the click listener does not fire as well;
            // both report pos as of this bind.
            itemView.setOnLongClickListener {
                listener.onLongClick(pos)
                true
            }
            itemView.setOnClickListener {
                listener.onClick(pos)
            }

            with(itemView) {
                // Blanked first so a recycled row shows nothing when infoText is null or empty;
                // otherwise the text is parsed as HTML, so its markup renders as styling.
                findViewById<AppCompatTextView>(R.id.content).text = ""

                if (!item.infoText.isNullOrEmpty())
                    findViewById<AppCompatTextView>(R.id.content)
                        .text = Html.fromHtml(item.infoText)

                findViewById<AppCompatTextView>(R.id.joinedOn).text = ""
                // Example: joinedOn "2 months" is shown as "2 months ago."; null or empty stays
                // blank.
                if (!item.joinedOn.isNullOrEmpty())
                    findViewById<AppCompatTextView>(R.id.joinedOn)
                        .text = item.joinedOn + " ago."

                findViewById<AppCompatTextView>(R.id.lastOnline).text = ""
                if (!item.lastOnline.isNullOrEmpty())
                    findViewById<AppCompatTextView>(R.id.lastOnline)
                        .text = item.lastOnline

                item.userInfo.picture?.let {
                    // Collapse duplicated scheme prefixes in the URL
                    Glide.with(context).load(
                        it
                            .replace("https://https://", "https://")
                            .replace("https:https://", "https://")
                            .replace("https:https://", "https://")
                    ).into(
                        findViewById<CircleImageView>(
                            R.id.picture
                        )
                    )
                } ?: Glide.with(context).clear(findViewById<CircleImageView>(R.id.picture))

                // The flag URL is loaded as given, with no prefix cleanup.
                item.userInfo.flag?.let {
                    Glide.with(context).load(it)
                        .into(findViewById<ImageView>(R.id.flag))
                } ?: Glide.with(context).clear(findViewById<ImageView>(R.id.flag))
                // A null username empties the text view.
                item.userInfo.username?.let {
                    findViewById<AppCompatTextView>(R.id.username).text = it
                } ?: findViewById<AppCompatTextView>(R.id.username).setText("")

                // Age and city are blanked, then set only when non-null, so an empty string also
                // leaves them blank.
                findViewById<AppCompatTextView>(R.id.age).text = ""
                item.userInfo.age?.let {
                    findViewById<AppCompatTextView>(R.id.age).text = it
                }

                findViewById<AppCompatTextView>(R.id.city).text = ""
                item.userInfo.location?.let {
                    findViewById<AppCompatTextView>(R.id.city).text = it
                }

                // Matches "now" in any case: "Online now" gives true, while a null lastOnline
                // gives false through the elvis fallback and selects the offline border.
                val isOnline = item.lastOnline?.lowercase()?.contains("now") ?: false

                if (isOnline) {
                    findViewById<CircleImageView>(R.id.picture)
                        .setBorderColor(
                            ContextCompat.getColor(
                                context,
                                R.color.onlineColor
                            )
                        )
                } else {
                    findViewById<CircleImageView>(R.id.picture)
                        .setBorderColor(
                            ContextCompat.getColor(
                                context,
                                R.color.offlineColor
                            )
                        )
                }

                // Hint color is reset on every bind before the sex check, so only exact "male" or
                // "female" override it.
                findViewById<AppCompatTextView>(R.id.username)
                    .setTextColor(
                        ContextCompat.getColor(
                            context, R.color.hintColorText
                        )
                    )
                item.userInfo.sex?.let {
                    when (it) {
                        "male" -> {
                            findViewById<AppCompatTextView>(R.id.username).setTextColor(
                                ContextCompat.getColor(
                                    context, R.color.maleColor
                                )
                            )
                        }
                        "female" -> {
                            findViewById<AppCompatTextView>(R.id.username).setTextColor(
                                ContextCompat.getColor(
                                    context, R.color.femaleColor
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}
