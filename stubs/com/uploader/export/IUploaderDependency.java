// Stand-in for the file uploader SDK (com.uploader), which can't be had; the upload server is
// not reached: what the uploader is set up with.
package com.uploader.export;

public interface IUploaderDependency {
}
