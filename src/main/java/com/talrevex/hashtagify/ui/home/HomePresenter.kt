/*
 * Turns a picked photo into a stored group of hashtags and hands it to the home screen.
 * uploadImage loads and resizes the bitmap and may read its GPS position, then loadHashtags sends
 * it to either Google Cloud Vision or AWS Rekognition on a background coroutine. The conversion
 * methods write a GENERATED HashtagGroup in a Realm transaction, and the UI thread reloads it by
 * id through the presenter's own Realm. mContext, mBitmap and mLocation are shared between these
 * steps, so uploadImage must run before any recognition call. jobCancelled, set by onDestroy,
 * stops both the database write and the view callback.
 */
package com.talrevex.hashtagify.ui.home

import android.content.Context
import android.graphics.Bitmap
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.base.ErrorCallback
import com.talrevex.hashtagify.data.HashtagGroup
import com.talrevex.hashtagify.data.HashtagGroupType
import com.talrevex.hashtagify.data.Purchase
import com.talrevex.hashtagify.data.Tag
import com.talrevex.hashtagify.shared.HashtagSettings
import com.talrevex.hashtagify.shared.HashtagSettings.HashtagConvention
import com.talrevex.hashtagify.shared.randomString
import com.talrevex.hashtagify.utils.AppPreferences
import com.talrevex.hashtagify.utils.IdGenerator
import com.talrevex.hashtagify.utils.ImageUtils
import com.talrevex.hashtagify.utils.RemoteConfigManager
import com.talrevex.hashtagify.utils.SigningCertUtils
import com.talrevex.hashtagify.utils.getBooleanPrefOrDefault
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.regions.Regions
import com.amazonaws.services.rekognition.AmazonRekognitionClient
import com.amazonaws.services.rekognition.model.DetectLabelsRequest
import com.amazonaws.services.rekognition.model.Image
import com.amazonaws.services.rekognition.model.Label
import com.crashlytics.android.Crashlytics
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.vision.v1.Vision
import com.google.api.services.vision.v1.VisionRequest
import com.google.api.services.vision.v1.VisionRequestInitializer
import com.google.api.services.vision.v1.model.AnnotateImageRequest
import com.google.api.services.vision.v1.model.BatchAnnotateImagesRequest
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse
import com.google.api.services.vision.v1.model.Feature
import com.google.api.services.vision.v1.model.Image as VisionImage
import com.google.common.base.CaseFormat
import com.google.firebase.analytics.FirebaseAnalytics
import io.realm.Realm
import io.realm.Sort
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import timber.log.Timber
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Date
import java.util.Locale

class HomePresenter {

    /**
     * Opened when the presenter is built; only used on that thread, for loadLastHashtags and for
     * reloading the finished group inside the uiThread block.
     */
    private val realm = Realm.getDefaultInstance()
    /**
     * Read once per presenter; the Vision filter compares scores to it directly, while the AWS
     * filter scales it by 100.
     */
    private val minConfidence: Float = RemoteConfigManager().getImageRecognitionMinConfidence()
    private lateinit var mContext: Context
    /**
     * True from loadHashtags until the UI-thread result block ends; onDestroy uses it to decide
     * whether to clear the loading UI.
     */
    private var loadingHashtags = false
    private var mLocation: Location? = null
    private var job: Job? = null
    /**
     * Cancelling the coroutine does not interrupt a blocking network call, so this flag is checked
     * again before writing to Realm and before calling the view.
     */
    private var jobCancelled = false
    private lateinit var mBitmap: Bitmap
    private var mHomeView: HomeView? = null

    /**
     * The argument must really be a HomeView or the cast throws; until this is called every view
     * callback is skipped by the safe calls.
     */
    fun onViewCreated(view: ErrorCallback) {
        mHomeView = view as HomeView
    }

    /**
     * Matches groups whose type contains the GENERATED value and sorts them newest first, passing
     * the query results straight to the view.
     */
    fun loadLastHashtags() {
        val lastGenerated = realm.where(HashtagGroup::class.java)
                .contains("type", HashtagGroupType.GENERATED.type)
                .sort("createdAt", Sort.DESCENDING)
                .findAll()
        mHomeView?.onLastHashtagLoaded(lastGenerated)
    }

    /**
     * mContext is set before the null check so the error branch below can still resolve its string
     * resource.
     */
    fun uploadImage(uri: Uri?, context: Context) {
        mContext = context
        if (uri != null) {
            var location: Location? = null
            val preferences = AppPreferences.getPreferences(mContext)
            // The photo's position is read only when the location preference is on; otherwise
            // location stays null and no place hashtags are added later.
            if (preferences.getBooleanPrefOrDefault(mContext, R.string.pref_location_enabled, R.bool.pref_location_enabled)) {
                location = ImageUtils.getPhotoLocation(context, uri)
            }
            try {
                val bitmap = MediaStore.Images.Media.getBitmap(mContext.contentResolver, uri)
                if (bitmap != null) {
                    // After resizing, only the resized copy is shown and sent on, so the decoded
                    // original is recycled to free its memory.
                    val resized = ImageUtils.resizeBitmap(bitmap, 1200)
                    bitmap.recycle()
                    mHomeView?.showPickedImage(resized)
                    loadHashtags(mContext, resized, location)
                } else {
                    mHomeView?.onError(mContext.getString(R.string.home_error_image_import))
                }
            } catch (e: FileNotFoundException) {
                mHomeView?.onError(mContext.getString(R.string.home_error_image_import_404))
            } catch (e: IOException) {
                Crashlytics.logException(e)
                mHomeView?.onError(mContext.getString(R.string.home_error_image_picker))
            } catch (e: RuntimeException) {
                Crashlytics.logException(e)
                mHomeView?.onError(mContext.getString(R.string.home_error_image_import))
            } catch (e: OutOfMemoryError) {
                Crashlytics.logException(e)
                mHomeView?.onError(mContext.getString(R.string.home_error_image_import_oom))
            }
        } else {
            mHomeView?.onError(mContext.getString(R.string.home_error_image_picker))
        }
    }


    /**
     * Stores the context, bitmap and location in fields because both recognition calls and both
     * converters read them from there instead of taking parameters.
     */
    private fun loadHashtags(context: Context, bitmap: Bitmap, location: Location?) {
        mContext = context
        mBitmap = bitmap
        mLocation = location
        mHomeView?.showLoading()
        loadingHashtags = true
        jobCancelled = false

        // A local Realm is opened and closed just for the purchase count, which becomes true when
        // at least one Purchase row exists.
        val realm = Realm.getDefaultInstance()
        val hasPurchase = realm.where(Purchase::class.java).findAll()?.size ?: 0 > 0
        realm.close()
        // Remote config picks the service, and the purchaser flag can only switch it to Google.
        // For example, Google off, purchaser flag on and one purchase gives Vision.
        var googleCloudVision = RemoteConfigManager().isImageRecognitionGoogle()
        if (RemoteConfigManager().isImageRecognitionGoogleForPurchasers() && hasPurchase) {
            googleCloudVision = true
        }

        // Both recognition calls block on the network and on Realm, so they run off the UI thread.
        // The result is either a group id (Long), a Throwable or some other value.
        job = GlobalScope.async {
            val id = if (googleCloudVision) getVisionAPI() else getAWSRecognitionAPI()
            // doAsync followed by uiThread moves delivery onto the main thread, where the view and
            // the presenter's Realm can be used.
            doAsync {
                uiThread {
                    if (!jobCancelled) {
                        // A Long leads to a lookup by id, a Throwable is shown as the error, and
                        // null or any other value (such as Unit from the AWS path) gives a generic
                        // error.
                        when (id) {
                            null -> mHomeView?.onError(null)
                            is Long -> {
                                val group = this@HomePresenter.realm.where(HashtagGroup::class.java).equalTo("id", id).findFirst()
                                mHomeView?.onHashtagsLoaded(group)
                            }
                            is Throwable -> mHomeView?.onError(id)
                            else -> mHomeView?.onError(null)
                        }
                    }
                    // Cleared even when the result was dropped because of cancellation.
                    loadingHashtags = false
                }
            }
        }
    }


    /**
     * Sends the bitmap as JPEG at quality 90 and asks for at most the user's maximum hashtag
     * count. On success it returns the id from convertAWSToHashtagGroup; on any exception it logs
     * a vision_api_error analytics event and returns Unit.
     */
    fun getAWSRecognitionAPI(): Any? {
        val provider = CognitoCachingCredentialsProvider(mContext,
                "YOUR_COGNITO_IDENTITY_POOL_ID", Regions.US_WEST_2)
        val awsClient = AmazonRekognitionClient(provider)

        val image = Image()

        val imageStream = ByteArrayOutputStream()
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, imageStream)
        val byteBuffer = ByteBuffer.wrap(imageStream.toByteArray())

        image.withBytes(byteBuffer)

        val request = DetectLabelsRequest().withImage(image)
                .withMaxLabels(HashtagSettings.getMaxHashtags(mContext))
        try {
            val result = awsClient.detectLabels(request)
            val labels = result.labels
            return convertAWSToHashtagGroup(labels)
        } catch (e: Exception) {
            val bundle = Bundle()
            bundle.putString("error", e.localizedMessage)
            FirebaseAnalytics.getInstance(mContext).logEvent("vision_api_error", bundle)
            mBitmap.recycle()
            e.printStackTrace()
        }
        return Unit
    }

    /**
     * On success it returns the stored group's id. Each failure logs the same vision_api_error
     * event, recycles the bitmap and returns the exception itself, which the caller then passes to
     * the view.
     */
    fun getVisionAPI(): Any? {
        try {
            val httpTransport = AndroidHttp.newCompatibleTransport()
            val jsonFactory = GsonFactory.getDefaultInstance()

            // Every request carries the app's package name and signing certificate in headers, in
            // addition to what the base initializer sets.
            val requestInitializer = object : VisionRequestInitializer("YOUR_GOOGLE_API_KEY") {
                @Throws(IOException::class)
                override fun initializeVisionRequest(visionRequest: VisionRequest<*>) {
                    super.initializeVisionRequest(visionRequest)

                    val packageName = mContext.packageName
                    visionRequest.requestHeaders.set("X-Android-Package", packageName)
                    val sig = SigningCertUtils.getSigningCert(mContext.packageManager,
                            packageName)
                    visionRequest.requestHeaders.set("X-Android-Cert", sig)
                }
            }

            val builder = Vision.Builder(
                    httpTransport, jsonFactory, null)
            builder.setVisionRequestInitializer(requestInitializer)
            // The root URL can be changed with the hashtagify.vision.url system property; without
            // it the library default is used.
            builder.setRootUrl(System.getProperty("hashtagify.vision.url", Vision.DEFAULT_ROOT_URL))
            val vision = builder.build()

            val batchAnnotateImagesRequest = BatchAnnotateImagesRequest()
            // One AnnotateImageRequest holds the base64-encoded JPEG and a single LABEL_DETECTION
            // feature, capped at the maximum hashtag count.
            val annotateImageRequest = object : ArrayList<AnnotateImageRequest>() {
                init {
                    val annotateRequest = AnnotateImageRequest()
                    val base64EncodedImage = VisionImage()

                    val imageStream = ByteArrayOutputStream()
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, imageStream)
                    base64EncodedImage.encodeContent(imageStream.toByteArray())

                    annotateRequest.setImage(base64EncodedImage)
                    annotateRequest.setFeatures(object : ArrayList<Feature>() {
                        init {
                            val label = Feature()
                            label.setType("LABEL_DETECTION")
                            label.setMaxResults(HashtagSettings.getMaxHashtags(mContext))
                            add(label)
                        }
                    })
                    add(annotateRequest)
                }
            }

            batchAnnotateImagesRequest.setRequests(annotateImageRequest)
            val annotateRequest = vision.images().annotate(batchAnnotateImagesRequest)
            annotateRequest.setDisableGZipContent(true)
            val response = annotateRequest.execute()
            return convertResponseToHashtagGroup(response)
        } catch (e: GoogleJsonResponseException) {
            val bundle = Bundle()
            bundle.putString("error", e.localizedMessage)
            FirebaseAnalytics.getInstance(mContext).logEvent("vision_api_error", bundle)
            mBitmap.recycle()
            return e
        } catch (e: IOException) {
            val bundle = Bundle()
            bundle.putString("error", e.localizedMessage)
            FirebaseAnalytics.getInstance(mContext).logEvent("vision_api_error", bundle)
            mBitmap.recycle()
            return e
        } catch (e: Exception) {
            val bundle = Bundle()
            bundle.putString("error", e.localizedMessage)
            FirebaseAnalytics.getInstance(mContext).logEvent("vision_api_error", bundle)
            mBitmap.recycle()
            return e
        }
    }

    /**
     * The group id starts at 0 and only changes if the transaction runs. When the job is already
     * cancelled it returns 0, and the caller ignores that result.
     */
    private fun convertAWSToHashtagGroup(labels: List<Label>): Long? {
        val realm = Realm.getDefaultInstance()
        var hashtagGroupId: Long? = 0
        if (!jobCancelled) {
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val hashtagGroup = realm.createObject(HashtagGroup::class.java,
                            IdGenerator.getInstance().nextId(HashtagGroup::class.java))
                    hashtagGroup.type = HashtagGroupType.GENERATED.type
                    hashtagGroup.createdAt = Date()
                    // The bitmap is saved to storage before it is recycled; after this line
                    // mBitmap must not be drawn or compressed again.
                    hashtagGroup.imagePath = ImageUtils.saveBitmap(mContext, mBitmap)
                    mBitmap.recycle()

                    // The Geocoder asks for one English address. The country and the locality each
                    // become a hashtag with spaces removed and lowercased, so "New York" becomes
                    // "newyork".
                    if (mLocation != null) {
                        val addresses = Geocoder(mContext, Locale("en")).getFromLocation(mLocation!!.latitude, mLocation!!.longitude, 1)
                        if (addresses.size > 0) {
                            if (addresses[0].countryName != null) {
                                val typeHashtag = addresses[0].countryName.replace(" ", "")
                                hashtagGroup.addHashtagToGroup(realm, typeHashtag.lowercase(Locale.getDefault()))
                            }
                            if (addresses[0].locality != null) {
                                val typeHashtag = addresses[0].locality.replace(" ", "")
                                hashtagGroup.addHashtagToGroup(realm, typeHashtag.lowercase(Locale.getDefault()))
                            }
                        }
                    }

                    // Rekognition confidence is a percentage, so a minConfidence of 0.7 keeps
                    // labels above 70; a label at 85.2 passes.
                    for (label in labels.filter { it.confidence > minConfidence * 100 }) {
                        val tag = label.name
                        Timber.d("label: ${label.name} - confidence: ${label.confidence}")
                        var hashtag = tag.lowercase(Locale.getDefault())
                        // For "hot dog": camel case gives "hot_dog", then "HotDog", then "hotDog";
                        // snake case gives "hot_dog"; concatenated gives "hotdog". A one-letter
                        // result such as "X" is simply lowercased.
                        when (HashtagSettings.getHashtagConvention(mContext)) {
                            HashtagConvention.CAMEL_CASE -> {
                                hashtag = hashtag.replace(" ", "_")
                                val camelCase = CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, hashtag)
                                hashtag = if (camelCase.length > 1) camelCase.substring(0, 1).lowercase(Locale.getDefault()) + camelCase.substring(1) else camelCase.lowercase(Locale.getDefault())
                            }
                            HashtagConvention.SNAKE_CASE -> hashtag = hashtag.replace(" ", "_")
                            HashtagConvention.CONCATENATED -> hashtag = hashtag.replace(" ", "")
                        }
                        val existingHashtag = realm.where(Tag::class.java).equalTo("name", hashtag).findFirst()
                        // && binds tighter than ||, so a label is skipped only when a Tag with
                        // that name exists and is banned.
                        if (existingHashtag != null && !existingHashtag.isBanned || existingHashtag == null) {
                            hashtagGroup.addHashtagToGroup(realm, hashtag)
                        }
                    }
                    // Runs after the recognized labels, so those extra hashtags are added last.
                    hashtagGroup.addAdditionalHashtags(realm, mContext)
                    hashtagGroupId = hashtagGroup.id
                }
            })
        }
        realm.close()
        return hashtagGroupId
    }

    /**
     * Same steps as the AWS converter, except that the labels come from the first response and the
     * Vision score is compared to minConfidence without scaling.
     */
    private fun convertResponseToHashtagGroup(response: BatchAnnotateImagesResponse): Long? {
        val realm = Realm.getDefaultInstance()
        var hashtagGroupId: Long? = 0
        Timber.d(response.toString())
        if (!jobCancelled) {
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val hashtagGroup = realm.createObject(HashtagGroup::class.java,
                            IdGenerator.getInstance().nextId(HashtagGroup::class.java))
                    hashtagGroup.type = HashtagGroupType.GENERATED.type
                    hashtagGroup.createdAt = Date()
                    hashtagGroup.imagePath = ImageUtils.saveBitmap(mContext, mBitmap)
                    mBitmap.recycle()

                    if (mLocation != null) {
                        val addresses = Geocoder(mContext, Locale("en")).getFromLocation(mLocation!!.latitude, mLocation!!.longitude, 1)
                        if (addresses.size > 0) {
                            if (addresses[0].countryName != null) {
                                val typeHashtag = addresses[0].countryName.replace(" ", "")
                                hashtagGroup.addHashtagToGroup(realm, typeHashtag.lowercase(Locale.getDefault()))
                            }
                            if (addresses[0].locality != null) {
                                val typeHashtag = addresses[0].locality.replace(" ", "")
                                hashtagGroup.addHashtagToGroup(realm, typeHashtag.lowercase(Locale.getDefault()))
                            }
                        }
                    }

                    // Only one image was sent, so only the first response is read;
                    // labelAnnotations is null when nothing was detected, and then only the place
                    // and extra hashtags are added.
                    val labels = response.responses[0].labelAnnotations
                    if (labels != null) {
                        for (label in labels.filter { it.score > minConfidence }) {
                            val tag = label.description
                            var hashtag = tag.lowercase(Locale.getDefault())
                            when (HashtagSettings.getHashtagConvention(mContext)) {
                                HashtagConvention.CAMEL_CASE -> {
                                    hashtag = hashtag.replace(" ", "_")
                                    val camelCase = CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, hashtag)
                                    hashtag = if (camelCase.length > 1) camelCase.substring(0, 1).lowercase(Locale.getDefault()) + camelCase.substring(1) else camelCase.lowercase(Locale.getDefault())
                                }
                                HashtagConvention.SNAKE_CASE -> hashtag = hashtag.replace(" ", "_")
                                HashtagConvention.CONCATENATED -> hashtag = hashtag.replace(" ", "")
                            }
                            val existingHashtag = realm.where(Tag::class.java).equalTo("name", hashtag).findFirst()
                            if (existingHashtag != null && !existingHashtag.isBanned
                                    || existingHashtag == null) {
                                hashtagGroup.addHashtagToGroup(realm, hashtag)
                            }
                        }
                    }
                    hashtagGroup.addAdditionalHashtags(realm, mContext)
                    hashtagGroupId = hashtagGroup.id
                }
            })
        }
        realm.close()
        return hashtagGroupId
    }

    /**
     * The view is detached only when a load is in progress; the flag is set before cancelling so
     * that a result already on its way to the UI thread is dropped.
     */
    fun onDestroy() {
        if (loadingHashtags) {
            mHomeView?.hideLoading()
            mHomeView?.collapseSlidingPanel()
            mHomeView = null
        }
        jobCancelled = true
        job?.cancel()
    }


    /**
     * Builds a GENERATED group from the current mBitmap without any recognition service, filling
     * it with random tags and notifying the view from inside the transaction.
     */
    inner class LoadHashtagsRunnable : Runnable {

        override fun run() {
            val realm = Realm.getDefaultInstance()

            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val hashtagGroup = realm.createObject(HashtagGroup::class.java,
                            IdGenerator.getInstance().nextId(HashtagGroup::class.java))
                    hashtagGroup.type = HashtagGroupType.GENERATED.type
                    hashtagGroup.createdAt = Date()
                    hashtagGroup.imagePath = ImageUtils.saveBitmap(mContext, mBitmap)

                    // Twenty tags, each made of six random letters from a to z.
                    for (i in 1..20) {
                        hashtagGroup.addHashtagToGroup(realm, ('a'..'z').randomString(6))
                    }

                    mHomeView?.onHashtagsLoaded(hashtagGroup)
                    loadingHashtags = false
                }
            })
        }
    }
}
