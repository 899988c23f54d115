package com.zenbefen.android.mod_flutter.activity

import com.idlefish.flutterboost.containers.FlutterBoostActivity

/** The app's Flutter page. */
open class HogeFlutterActivity : FlutterBoostActivity()

/** The app's Flutter page over a transparent background. */
class HogeFlutterTransparentActivity : FlutterBoostActivity()
