/*
 * Extension helpers for activities, fragments and views: lazy view lookups with an unchecked cast,
 * toasts posted to the UI thread, and intents that open a URL or a store page.
 */
package kr.or.ralrimex.kotloid

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Toast

@Suppress("UNCHECKED_CAST")
fun <T : View> Activity.lazyViewById(id: Int): Lazy<T> {
    // findViewById runs on first read, not at declaration, so the property must first be read
    // after the layout is set; a wrong type parameter fails only at that use.
    return lazy { findViewById(id) as T }
}

fun Activity.showToastOnUi(text: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    // Posting through runOnUiThread lets background threads call this.
    runOnUiThread { Toast.makeText(this, text, duration).show() }
}

@Suppress("UNCHECKED_CAST")
fun <T : View> Fragment.lazyViewById(id: Int): Lazy<T> {
    // view!! throws if first read before onCreateView has returned a view.
    return lazy { view!!.findViewById(id) as T }
}

fun Fragment.startActivity(action: String, url: String) {
    startActivity(Intent(action, Uri.parse(url)))
}

@Suppress("UNCHECKED_CAST")
fun <T : View> View.find(id: Int): T? {
    return findViewById(id) as T?
}

/**
 * Opens the app store's page for the package; the referrer is passed on as the store's referrer
 * parameter.
 */
fun installPackage(context: Context, packageName: String, referrer: String) {
    // Uri.encode escapes the referrer, so an & or = inside it cannot split the query.
    context.startActivity(Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=$packageName&referrer=" + Uri.encode(referrer))))
}
