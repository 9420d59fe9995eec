// Stand-in for the MoEngage SDK's data centers (see MoEngage.kt).
package com.moengage.core

enum class DataCenter {
  DATA_CENTER_1
}
