package com.zalmebex.schoolcar.api;

class Orders {
	static void register(ApiServer api) {
	}
}
