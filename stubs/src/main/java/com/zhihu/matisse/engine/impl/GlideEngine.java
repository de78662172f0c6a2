// Stand-in for com.zhihu.matisse.engine.impl.GlideEngine (Zhihu Matisse, not served by any registry). The system
// picker that the stand-in SelectionCreator opens draws its own thumbnails, so this engine has nothing to load.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
