/*
 * Public entry point that stores the config every api* function reads.
 */
package com.ixdalio.examkit.net

class Network {
    companion object {
        /**
         * 设置网络配置信息
         */
        @JvmStatic
        fun setNetworkConfig(config: NetworkConfig) {
            networkConfig = config
        }
    }
}
