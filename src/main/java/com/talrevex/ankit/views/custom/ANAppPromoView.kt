/*
 * Promo card that shows an app's name and layered icon, and opens its store page or launches the
 * app when the card or its download button is tapped. init inflates the layout and wires both
 * click targets to openStore. When XML attributes are present, it then overrides the defaults with
 * the configured app ID, store name, accent color and icons. openStore reads applicationId at tap
 * time, so later assignments to the public field take effect without rebinding listeners.
 */
package com.talrevex.ankit.views.custom

import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talrevex.ankit.R
import com.talrevex.ankit.store.PlayStoreLauncher

class ANAppPromoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var downloadButton: ANButton
    var nameTextView: TextView
    var container: ConstraintLayout
    var iconForeground: ImageView
    var iconBackground: ImageView

    var applicationStoreName: String
    var applicationId: String
    var color: Int

    init {
        inflate(context, R.layout.ankit_share_app_view, this)

        downloadButton = findViewById(R.id.downloadButton)
        nameTextView = findViewById(R.id.nameTextView)
        container = findViewById(R.id.container)
        iconForeground = findViewById(R.id.iconForeground)
        iconBackground = findViewById(R.id.iconBackground)

        // Without XML attributes the ID stays empty; PlayStoreLauncher's store fallback treats an
        // empty ID as the host package.
        applicationId = ""
        applicationStoreName = ""
        color = Color.BLACK

        nameTextView.text = context.getString(R.string.ankit_share_app_name_hashtagify)
        downloadButton.text = context.getString(R.string.ankit_download_button)
        downloadButton.setOnClickListener { openStore() }

        container.isClickable = true
        container.setOnClickListener { openStore() }

        attrs?.let {
            val array = context.obtainStyledAttributes(attrs, R.styleable.ANAppPromoView, 0, 0)

            // getResourceId returns the fallback resource when the attribute is absent or is not a
            // resource reference, so each field resolves through a string resource.
            applicationId = resources.getText(
                array.getResourceId(
                    R.styleable.ANAppPromoView_application_id,
                    R.string.ankit_share_app_application_id_hashtagify
                )
            ).toString()

            applicationStoreName = resources.getText(
                array.getResourceId(
                    R.styleable.ANAppPromoView_application_store_name,
                    R.string.ankit_share_app_name_hashtagify
                )
            ).toString()

            nameTextView.text = applicationStoreName

            // The color only tints the download button text; black is used when the attribute is
            // missing.
            color = array.getColor(
                R.styleable.ANAppPromoView_application_color,
                Color.BLACK
            )

            downloadButton.setTextColor(color)

            val iconForegroundResId = array.getResourceId(
                R.styleable.ANAppPromoView_application_icon_foreground,
                R.drawable.an_ic_launcher_foreground_hashtagify
            )

            val iconBackgroundResId = array.getResourceId(
                R.styleable.ANAppPromoView_application_icon_background,
                R.drawable.an_ic_launcher_background_hashtagify
            )

            iconForeground.setImageResource(iconForegroundResId)
            iconBackground.setImageResource(iconBackgroundResId)


            // The TypedArray must be recycled after the last read and must not be used afterwards.
            array.recycle()
        }
    }

    private fun openStore() {
        PlayStoreLauncher.launchApp(context, applicationId)
    }
}
