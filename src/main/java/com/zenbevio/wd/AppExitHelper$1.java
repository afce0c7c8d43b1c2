package com.zenbevio.wd;

final class AppExitHelper$1 implements Runnable {
    @Override
    public void run() {
        // Ends the whole process at once, skipping Android lifecycle callbacks such as onDestroy.
        System.exit(0);
    }
}
