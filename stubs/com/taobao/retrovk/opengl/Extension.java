// Stand-in for retrovk's Extension: the OpenGL ES extensions whose presence changes which limits
// GraphicsDeviceDescription queries; each constant is named as the driver reports it.
package com.taobao.retrovk.opengl;

public enum Extension {
    GL_EXT_draw_buffers,
    GL_OES_texture_3D,
    GL_EXT_multisampled_render_to_texture
}
