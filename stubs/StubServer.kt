// StubServer: a stand-in for the app's REST server (RetrofitClient.BASE_URL), for tests and local
// runs. It answers the endpoints the app calls under http://127.0.0.1:<port>/api/ and the images it
// stores or ships under /media/, doing the work on an in-memory store that every start() loads
// afresh from /stub-data.json. JSON keys are the ones the app's Gson models map. Error answers are
// a short plain-text message, because the app shows errorBody().string() as it is.
package fisheries.stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class StubServer(val port: Int) {
    private class Reply(val status: Int, val body: ByteArray, val type: String)

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    private var tables = mapOf<String, MutableList<JsonObject>>()
    private val media = HashMap<String, ByteArray>()
    private val forced = HashMap<String, Reply>()

    /** Starts on 127.0.0.1 with a fresh store loaded from /stub-data.json. */
    fun start(): StubServer {
        check(server == null) { "StubServer already started" }
        val data = javaClass.getResourceAsStream("/stub-data.json")?.reader(Charsets.UTF_8)
            ?.use { gson.fromJson(it, JsonObject::class.java) }
            ?: error("/stub-data.json is not on the classpath")
        tables = data.entrySet().filter { it.value.isJsonArray }
            .associate { (name, rows) -> name to rows.asJsonArray.map { it.asJsonObject }.toMutableList() }
        media.clear()
        pool = Executors.newCachedThreadPool { Thread(it, "stub-server").apply { isDaemon = true } }
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { handle(it) }
            executor = pool
            start()
        }
        return this
    }

    /** Stops at once and releases the port. */
    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
        pool = null
        forced.clear()
    }

    /** Answers later "METHOD /api/path" requests with [status] and [body] as given, until stop(). */
    fun force(route: String, status: Int, body: String = "") {
        synchronized(this) { forced[route] = Reply(status, body.toByteArray(), "application/json; charset=utf-8") }
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val reply = try {
                val form = parseForm(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
                val query = parseForm(exchange.requestURI.rawQuery.orEmpty())
                val path = exchange.requestURI.path.trimEnd('/')
                synchronized(this) { forced["${exchange.requestMethod} $path"] ?: route(exchange.requestMethod, path, query, form) }
            } catch (e: Exception) {
                text(500, "Stub server error: $e")
            }
            exchange.responseHeaders.set("Content-Type", reply.type)
            exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
            if (reply.body.isNotEmpty()) exchange.responseBody.write(reply.body)
        } finally {
            exchange.close()
        }
    }

    private fun route(method: String, path: String, query: Map<String, String>, form: Map<String, String>): Reply =
        when ("$method $path") {
            "GET /api/registration" -> json(table("users").map(::view))
            "POST /api/registration" -> register(form)
            "POST /api/login" -> login(form)
            "GET /api/po/list" -> json(table("pos").map(::view))
            "GET /api/fishUnit" -> json(table("fishUnits").map(::view))
            "GET /api/categories", "GET /api/category/list" -> json(table("categories").map(::view))
            "GET /api/fishSize", "GET /api/fishsize/list" -> json(table("fishSizes").map(::view))
            "GET /api/fishname/list" -> json(table("catalog").map { obj("Fish_Name" to it.str("Fish_Name")) })
            "GET /api/division/list" -> json(table("divisions").map(::view))
            "GET /api/district/list" -> json(table("districts").map(::view))
            "GET /api/upazila/list" -> json(table("upazilas").map(::view))
            "GET /api/union/list" -> json(table("unions").map(::view))
            "GET /api/seller/list" -> json(table("users").filter { it.bool("is_approved_seller") }
                .map { obj("id" to it.int("id"), "name" to it.str("name")) })
            "GET /api/marketPlace" -> json((table("catalog") + table("posts")).map(::view))
            "POST /api/marketPlace" -> createPost(form)
            "POST /api/fishUpdate" -> updatePost(form)
            "GET /api/bidding" -> json(table("bids").map(::bidView))
            "POST /api/bidding" -> createBid(form)
            "GET /api/search" -> json(table("posts").filter { matches(it, query) }.map(::view))
            "GET /api/fisherManImage" -> json(table("photos").map(::view))
            "POST /api/fisherManImage" -> storePhoto(form)
            else -> if (method == "GET" && path.startsWith("/media/")) image(path.removePrefix("/media/"))
            else text(404, "No such endpoint: $method $path")
        }

    private fun register(form: Map<String, String>): Reply {
        val (name, phone, password) = listOf("name", "phone", "password").map { form[it].orEmpty().trim() }
        if (name.isEmpty() || phone.isEmpty() || password.isEmpty()) return text(417, "Name, phone and password are required")
        if (findUser(phone) != null) return text(406, "This phone number is already registered")
        val po = form["po"]?.toIntOrNull()
        if (po != null && row("pos", po) == null) return text(417, "Unknown PO")
        val user = obj(
            "id" to nextId("users"), "name" to name, "phone" to phone, "password" to password,
            "email" to form["email"], "address" to form["address"], "po" to po, "is_approved_seller" to false
        )
        table("users") += user
        return json(view(user))
    }

    private fun login(form: Map<String, String>): Reply {
        val user = findUser(form["phone"].orEmpty().trim()) ?: return text(404, "No user with this phone number")
        if (user.str("password") != form["password"]) return text(401, "Wrong password")
        return json(view(user))
    }

    private fun createPost(form: Map<String, String>): Reply {
        val fish = table("catalog").find { it.str("Fish_Id") == form["Fish_Id"] }
            ?: return text(404, "No sample fish with this Fish_Id")
        val seller = row("users", form["customer"]?.toIntOrNull()) ?: return text(406, "The customer is no registered user")
        val numbers = listOf("Price", "Quantity", "Categories", "Fish_Size", "Fish_Unit")
            .associateWith { form[it]?.toIntOrNull() ?: return text(400, "$it must be a whole number") }
        val photo = form["Real_Fish_Image"]?.takeIf { it.isNotBlank() }
            ?.let { saveImage(it) ?: return text(400, "Real_Fish_Image is no Base64 JPEG or PNG") }
        val id = nextId("catalog", "posts")
        val post = obj(
            "id" to id, "SKU" to "SKU%04d".format(id), "customer" to seller.int("id"),
            "Fish_Id" to fish.str("Fish_Id"), "Fish_Name" to (form["Fish_Name"] ?: fish.str("Fish_Name")),
            "Fish_Image" to fish.str("Fish_Image"), "Real_Fish_Image" to (photo ?: fish.str("Fish_Image")),
            "post_time" to (form["post_time"]?.takeIf { it.isNotBlank() } ?: LocalDate.now().toString()),
            "Selling_Price" to null, "Selling_Quantity" to null, "Sold" to false, "Delete" to false,
            "Is_Sample_Product" to false, "Is_Topselling_Product" to false, "Is_Popular_Product" to false,
            "Is_Upcoming_Product" to false
        )
        numbers.forEach { (key, value) -> post.addProperty(key, value) }
        listOf("GPS_Location", "Fisher_Address", "catching_date", "Per_piece_Weight", "Piece_per_kg", "Details")
            .forEach { post.addProperty(it, form[it]) }
        table("posts") += post
        return message("Your fish has been posted")
    }

    private fun updatePost(form: Map<String, String>): Reply {
        val post = findPost(form["SKU"]) ?: return text(404, "No post with this SKU")
        listOf("Selling_Price", "Selling_Quantity")
            .forEach { key -> form[key]?.toIntOrNull()?.let { post.addProperty(key, it) } }
        listOf("Sold", "Delete").forEach { key -> form[key]?.let { post.addProperty(key, it.toBoolean()) } }
        return message("Your post has been updated")
    }

    private fun createBid(form: Map<String, String>): Reply {
        val user = findUser(form["customer_phone"].orEmpty().trim())
            ?: return text(406, "This phone number is no registered user")
        val post = findPost(form["product_sku"]) ?: return text(404, "No post with this SKU")
        table("bids") += obj(
            "id" to nextId("bids"), "customer" to user.int("id"), "customer_phone" to user.str("phone"),
            "price" to form["price"], "quantity" to form["quantity"], "description" to form["description"],
            "product_sku" to post.str("SKU"), "product" to post.int("id")
        )
        return message("Your bid has been placed")
    }

    /** The customer is nested as {"id", "name"}, the shape Bidding maps. */
    private fun bidView(bid: JsonObject): JsonObject = view(bid).apply {
        val user = row("users", bid.int("customer"))
        add("customer", obj("id" to user?.int("id"), "name" to user?.str("name")))
    }

    /** Every parameter given must match; location filters follow the seller's PO up the tree. */
    private fun matches(post: JsonObject, query: Map<String, String>): Boolean {
        val place by lazy { location(post.int("customer")) }
        return query.all { (key, value) ->
            val wanted = value.toIntOrNull()
            when (key) {
                "Price_min" -> wanted != null && (post.int("Price") ?: 0) >= wanted
                "Price_max" -> wanted != null && (post.int("Price") ?: 0) <= wanted
                "Fish_Name" -> post.str("Fish_Name").equals(value.trim(), ignoreCase = true)
                "customer", "Categories", "Fish_Size" -> wanted != null && post.int(key) == wanted
                else -> !key.startsWith(PLACE) || (wanted != null && place[key.removePrefix(PLACE)] == wanted)
            }
        }
    }

    private fun location(userId: Int?): Map<String, Int?> {
        val union = row("pos", row("users", userId)?.int("po"))?.int("union")
        val upazila = row("unions", union)?.int("upazila")
        val district = row("upazilas", upazila)?.int("district")
        val division = row("districts", district)?.int("division")
        return mapOf("union" to union, "upazila" to upazila, "district" to district, "division" to division)
    }

    private fun storePhoto(form: Map<String, String>): Reply {
        val phone = form["phone"].orEmpty().trim()
        if (phone.isEmpty()) return text(400, "The phone is missing")
        val photo = saveImage(form["customer_photo"].orEmpty()) ?: return text(400, "customer_photo is no Base64 JPEG or PNG")
        table("photos").removeIf { it.str("phone") == phone }
        table("photos") += obj("phone" to phone, "customer_photo" to photo)
        return message("Your photo has been saved")
    }

    /** Decodes a Base64 JPEG or PNG (line breaks allowed), keeps it and gives its path "media/<name>". */
    private fun saveImage(base64: String): String? {
        val bytes = runCatching { Base64.getMimeDecoder().decode(base64.substringAfter("base64,").replace(' ', '+')) }
            .getOrNull() ?: return null
        val extension = when {
            bytes.size > 3 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() -> "jpg"
            bytes.size > 8 && bytes.copyOfRange(1, 4).toString(Charsets.US_ASCII) == "PNG" -> "png"
            else -> return null
        }
        val name = "photo-${media.size + 1}.$extension"
        media[name] = bytes
        return "media/$name"
    }

    /** A stored photo, or a PNG shipped next to stub-data.json (the catalog's placeholder). */
    private fun image(name: String): Reply {
        val bytes = media[name]
            ?: name.takeIf { it.matches(Regex("[\\w.-]+\\.png")) }
                ?.let { javaClass.getResourceAsStream("/$it")?.use { stream -> stream.readBytes() } }
            ?: return text(404, "No such image: $name")
        return Reply(200, bytes, if (name.endsWith(".png")) "image/png" else "image/jpeg")
    }

    /** A copy for answers: no password, image paths made into URLs of this server. */
    private fun view(row: JsonObject): JsonObject = row.deepCopy().apply {
        remove("password")
        for (key in listOf("Fish_Image", "Real_Fish_Image", "customer_photo")) {
            val path = str(key)
            if (path != null && !path.startsWith("http")) addProperty(key, "http://127.0.0.1:${server!!.address.port}/$path")
        }
    }

    private fun table(name: String) = tables[name] ?: error("stub-data.json has no \"$name\" list")
    private fun row(name: String, id: Int?) = id?.let { table(name).find { row -> row.int("id") == it } }
    private fun nextId(vararg names: String) = names.flatMap(::table).maxOfOrNull { it.int("id") ?: 0 }.let { (it ?: 0) + 1 }
    private fun findUser(phone: String) = table("users").find { it.str("phone") == phone }
    private fun findPost(sku: String?) = table("posts").find { it.str("SKU") == sku }

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        for ((key, value) in pairs) add(key, gson.toJsonTree(value))
    }

    private fun json(value: Any) = Reply(200, gson.toJson(value).toByteArray(), "application/json; charset=utf-8")
    private fun message(text: String) = json(obj("error" to false, "message" to text))
    private fun text(status: Int, text: String) = Reply(status, text.toByteArray(), "text/plain; charset=utf-8")

    private fun parseForm(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
        val parts = it.split('=', limit = 2)
        URLDecoder.decode(parts[0], Charsets.UTF_8) to URLDecoder.decode(parts.getOrElse(1) { "" }, Charsets.UTF_8)
    }
}

private const val PLACE = "customer__profile__"

private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
private fun JsonObject.int(key: String): Int? = get(key)?.takeUnless { it.isJsonNull }?.asInt
private fun JsonObject.bool(key: String): Boolean = get(key)?.takeUnless { it.isJsonNull }?.asBoolean ?: false

/** Standalone: the port is the first argument (default 8080); runs until the process is stopped. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8080
    StubServer(port).start()
    println("Stub REST server: http://127.0.0.1:$port/api/ (Ctrl+C stops it)")
}
