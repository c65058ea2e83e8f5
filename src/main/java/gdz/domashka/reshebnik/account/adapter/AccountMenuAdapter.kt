/*
 * Builds the account screen's menu as a RecyclerView adapter. A fixed list of sealed menu items,
 * each holding a string, an icon and a click action, is drawn by one view holder that styles each
 * row by its item kind. Click actions are method references to the three delegate interfaces. The
 * adapter implements those interfaces by handing each call to the matching constructor argument,
 * so a row's handler runs that delegate's method. The signed-in header reads UserInfo when the
 * adapter is built, while the Additional row reads it on each bind.
 */
package gdz.domashka.reshebnik.account.adapter

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.MarginLayoutParamsCompat
import androidx.recyclerview.widget.RecyclerView
import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.account.delegates.AuthenticatedDelegate
import gdz.domashka.reshebnik.account.delegates.CommonItemsDelegate
import gdz.domashka.reshebnik.account.delegates.UnauthenticatedDelegate
import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.common.glide.GlideApp
import gdz.domashka.reshebnik.common.viewUtils.getPx
import org.jetbrains.anko.textSizeDimen

/**
 * The authenticated flag only picks which block leads the list, the signed-in one or the guest
 * one.
 */
class AccountMenuAdapter(
    commonItemsDelegate: CommonItemsDelegate,
    authenticatedDelegate: AuthenticatedDelegate,
    unauthenticatedDelegate: UnauthenticatedDelegate,
    authenticated: Boolean = false
) : RecyclerView.Adapter<AccountMenuAdapter.ViewHolder>(),
    CommonItemsDelegate by commonItemsDelegate,
    AuthenticatedDelegate by authenticatedDelegate,
    UnauthenticatedDelegate by unauthenticatedDelegate
{

    // A contacts header and a plain divider come first, followed by five clickable rows.
    private val commonItems = mutableListOf<AccountMenuItem>(
        AccountMenuItem.TextDivider(R.string.contacts_colon),
        AccountMenuItem.Divider(),
        AccountMenuItem.AboutUs(::aboutUs),
        AccountMenuItem.Feedback(::feedback),
        AccountMenuItem.RateApp(::rateApp),
        AccountMenuItem.PrivacyPolicy(::privacyPolicy),
        AccountMenuItem.Disclaimer(::disclaimer),
    )

    // The header text is the email, or the name when the email is empty. It is read once here, so
    // later changes to UserInfo are not shown.
    private val authenticatedItems = listOf(
        AccountMenuItem.TextDivider(R.string.account_settings, (UserInfo.email.ifEmpty { UserInfo.name })),
        AccountMenuItem.Logout(::logout),
    )

    private val unauthenticatedItems = listOf(
        AccountMenuItem.TextDivider(R.string.account_settings),
        AccountMenuItem.Login(::login),
        AccountMenuItem.PrivacyPolicy(::privacyPolicy),
    )

    private val menuItems: List<AccountMenuItem>

    init {
        // The list is fixed at construction, so a change in sign-in state needs a new adapter. The
        // common items follow the signed-in or guest ones.
        menuItems = (if (authenticated) authenticatedItems else unauthenticatedItems) + commonItems
    }

    // Every row inflates the same layout, and getItemViewType is not overridden, so holders are
    // reused across all item kinds.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_account_menu, parent, false)
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = menuItems[position]
        holder.bind(item)
    }

    override fun getItemCount() = menuItems.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = itemView.findViewById(R.id.title)
        val icon: ImageView = itemView.findViewById(R.id.icon)

        fun bind(item: AccountMenuItem) {

            when (item) {
                is AccountMenuItem.TextDivider -> {
                    // A divider with non-empty userInfo shows the signed_in_as string, a space,
                    // then that value. The contacts header and the guest header pass no userInfo,
                    // so they show their own title resource instead.
                    title.text = if (item.userInfo.isNotEmpty()) itemView.context.getString(R.string.signed_in_as) + " " + item.userInfo
                    else itemView.context.getText(item.title)
                    title.textSizeDimen = R.dimen.subtitle_size
                    title.setPadding(0, getPx(16), 0, getPx(16))
                    // The cast needs the title's parent to give margin layout params, or it throws
                    // ClassCastException. Setting layoutParams again is what applies the zeroed
                    // margins.
                    val params = (title.layoutParams as ViewGroup.MarginLayoutParams)
                    MarginLayoutParamsCompat.setMarginEnd(params, 0)
                    MarginLayoutParamsCompat.setMarginStart(params, 0)
                    title.layoutParams = params

                    icon.visibility = View.GONE

                    itemView.background = ColorDrawable(ContextCompat.getColor(itemView.context, R.color.menu_text_divider))
                }
                is AccountMenuItem.Divider -> {
                    // The row is resized to full width and getPx(1) high. Its title and icon are
                    // left as they are.
                    itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, getPx(1))
                    itemView.background = ColorDrawable(ContextCompat.getColor(itemView.context, R.color.menu_divider))
                }
                else -> {
                    // Only this branch reads icon, so the -1 placeholder that dividers carry never
                    // reaches getDrawable.
                    title.text = itemView.context.getText(item.title)
                    icon.setImageDrawable(ContextCompat.getDrawable(itemView.context, item.icon))
                    itemView.setOnClickListener { item.onClick() }

                    // For Additional, the resource title and icon set just above are replaced. The
                    // title comes from UserInfo, and Glide loads the icon from
                    // UserInfo.additionalMenuIcon.
                    if (item is AccountMenuItem.Additional) {
                        title.text = UserInfo.additionalMenuName
                        GlideApp.with(itemView.context).load(UserInfo.additionalMenuIcon).into(icon)
                    }
                }
            }
        }
    }

    // A value of -1 marks an unused resource. Divider never reads its title or icon, and
    // TextDivider never reads its icon.
    sealed class AccountMenuItem(@StringRes val title: Int, @DrawableRes val icon: Int, val onClick: () -> Unit) {
        class Logout(onClick: () -> Unit) : AccountMenuItem(R.string.logout, R.drawable.ic_exit, onClick)
        class Login(onClick: () -> Unit) : AccountMenuItem(R.string.login, R.drawable.ic_exit, onClick)
        class Divider : AccountMenuItem(-1, -1, {})
        class TextDivider(@StringRes title: Int, val userInfo: String = "") : AccountMenuItem(title, -1, {})
        class AboutUs(onClick: () -> Unit) : AccountMenuItem(R.string.about_us, R.drawable.ic_about, onClick)
        /**
         * The about_us title and ic_follow_on icon are overwritten when the row is bound.
         */
        class Additional(action: () -> Unit): AccountMenuItem(R.string.about_us, R.drawable.ic_follow_on, action)
        class RateApp(onClick: () -> Unit) : AccountMenuItem(R.string.rate_app, R.drawable.ic_rate_app, onClick)
        class Feedback(onClick: () -> Unit) : AccountMenuItem(R.string.feedback, R.drawable.ic_mail, onClick)
        class Disclaimer(onClick: () -> Unit) : AccountMenuItem(R.string.disclaimer, R.drawable.ic_disclaimer, onClick)
        class PrivacyPolicy(onClick: () -> Unit) : AccountMenuItem(R.string.privacy_policy, R.drawable.ic_lock_outline, onClick)
    }

}
