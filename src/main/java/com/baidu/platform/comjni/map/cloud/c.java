package com.baidu.platform.comjni.map.cloud;

/**
 * Posted by b_2 to a_2's main-thread handler: hands the response to a_2.f there.
 */
class c implements Runnable {

    final b_2 a;
    final String b;

    c(b_2 callback, String result) {
        this.a = callback;
        this.b = result;
    }

    @Override
    public void run() {
        this.a.a.f(this.b);
    }
}
