/*
 * Displays one image in a circular view, picked from the intent that opened the screen. onCreate
 * binds the view, reads every extra, sets a fallback drawable chosen by the boolean flags, then
 * tries to replace it with a passed bitmap or a URL loaded through Picasso. The order matters: the
 * view must be bound before either image step, and the fallback goes first so a bitmap or a remote
 * load can override it.
 */
package fisheries.android.activity

import android.graphics.Bitmap
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import fisheries.android.R

class ProfileImageActivity : AppCompatActivity() {

    private var profile: Boolean? = false     // if profile value true then default image will user image

    private var bitmapImage: Bitmap? = null
    private var profileImage: String? = null
    private var postImage: String? = null
    private var customerDetailsPageImage: String? = null
    private var postDetailsPageImage: String? = null
    private var productDetailsPageImage: String? = null

    private var productDetails: Boolean? = false
    private var customerProductDetails: Boolean? = false
    private var postDetails: Boolean? = false

    private lateinit var circleImageView: CircleImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_image)

        // Must run first because circleImageView is lateinit, and reading it before this
        // assignment throws UninitializedPropertyAccessException.
        initialization()
        getIntentValue()
        // If no branch in setIntentImage matches, this drawable is what stays on screen.
        setDefaultImage()
        setIntentImage()

    }

    private fun setDefaultImage() {

        // Flags are tested in this order, so when several are true productDetails wins; with none
        // true the insert-image icon is used.
        if(productDetails == true){
            circleImageView.setImageResource(R.drawable.fish_round_icon_white)
        }
        else if(profile == true){
            circleImageView.setImageResource(R.drawable.user_profile_icon)
        }
        else if(customerProductDetails == true){
            circleImageView.setImageResource(R.drawable.fish_round_icon_white)
        }
        else if(postDetails == true){
            circleImageView.setImageResource(R.drawable.fish_round_icon_white)
        }
        else{
            circleImageView.setImageResource(R.drawable.insert_image_icon)
        }
    }

    private fun setIntentImage() {

        // A bitmap extra takes precedence over every URL and needs no flag.
        if(bitmapImage != null){
            circleImageView.setImageBitmap(bitmapImage)
        }
        else if(postImage != null && productDetails == true){

            loadImageWithPicasso(circleImageView, postImage!!, R.drawable.fish_round_icon_white)
        }
        else if(profileImage != null && profile == true){

            loadImageWithPicasso(circleImageView, profileImage!!, R.drawable.user_profile_icon)
        }
        else if(customerDetailsPageImage != null && customerProductDetails == true){

            loadImageWithPicasso(circleImageView, customerDetailsPageImage!!, R.drawable.fish_round_icon_white)
        }
        else if(postDetailsPageImage != null && postDetails == true){

            loadImageWithPicasso(circleImageView, postDetailsPageImage!!, R.drawable.fish_round_icon_white)
        }
        else if(productDetailsPageImage != null && productDetails == true){

            // Reached only when productDetails is true and postImage is null, since the earlier
            // branch with the same flag takes postImage first.
            loadImageWithPicasso(circleImageView, productDetailsPageImage!!, R.drawable.fish_round_icon_white)
        }

    }

    private fun getIntentValue() {

        // A missing string or bitmap extra yields null, which the null checks in setIntentImage
        // rely on; the boolean extras fall back to false.
        bitmapImage = intent.getParcelableExtra<Bitmap>("bitmapImage")
        profileImage = intent.getStringExtra("profileImage")
        postImage = intent.getStringExtra("postImage")
        customerDetailsPageImage = intent.getStringExtra("customerDetailsPageImage")
        postDetailsPageImage = intent.getStringExtra("postDetailsPageImage")
        productDetailsPageImage = intent.getStringExtra("productDetailsPageImage")

        productDetails = intent.getBooleanExtra("productDetails", false)
        profile = intent.getBooleanExtra("profile", false)
        customerProductDetails = intent.getBooleanExtra("customerProductDetails", false)
        postDetails = intent.getBooleanExtra("postDetails", false)

    }

    private fun initialization() {
        circleImageView = findViewById(R.id.crl_showProfileIvId)
    }


    private fun loadImageWithPicasso(circleImageView: CircleImageView, imageUrl: String, placeHolderDrawable: Int) {

        // The placeholder shows while loading, and skipping the memory and disk caches makes
        // Picasso fetch the image from the network on each open.
        Picasso.get()
                .load(imageUrl)
                .placeholder(placeHolderDrawable)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into(circleImageView)
    }

}
