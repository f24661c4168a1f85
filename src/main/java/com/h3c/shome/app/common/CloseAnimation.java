/*
 * Abstract base whose closeMenuAnimation hook does nothing unless overridden.
 */
package com.h3c.shome.app.common;

abstract class CloseAnimation {
  
	public void closeMenuAnimation(){
		
	}
}
