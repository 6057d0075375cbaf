/*
 * Stand-in for the cocos2d-x engine's GL view, which is not in this tree: a GLSurfaceView that a
 * layout can hold, with the text field the engine edits text through. It renders nothing.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.EditText;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private EditText textField;

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextField(EditText textField) {
		this.textField = textField;
	}
}
