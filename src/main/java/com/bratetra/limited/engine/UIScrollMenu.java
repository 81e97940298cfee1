/*
 * One page of a horizontally swiped menu, linked to its neighbours through nextMenu and prevMenu.
 * Only the page flagged isCurrentMenu reacts to touches and animates. Dragging shifts it by the
 * finger offset, and setOtherMenu places a neighbour one page width away. On release, moveToX
 * picks a target of 0 or plus or minus one width, and tick moves toward it each frame, handing
 * current status to the neighbour once it lands off screen. A nonzero mySpeedX means an animation
 * is running, and touches and goto calls are ignored during it; setOtherMenu uses both neighbours,
 * so a current page needs both set.
 */
package com.bratetra.limited.engine;

import android.view.MotionEvent;

import com.bratetra.limited.Util;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGPoint;

public class UIScrollMenu extends UIMenu {
	
	public UIScrollMenu nextMenu;
	public UIScrollMenu prevMenu;

	public Boolean isCurrentMenu = false;
	
	public float myClickTime;
	public float mySpeedX;
	public float myTargetX;
	public float myTotalTime;
	public float myTouchX;
	public float myX;
	
	/**
	 * Speed aims to cover the distance in 0.2 s, clamped to 200 to 1400 times scaleX_reverse and
	 * signed by direction; for example, a distance of -320 at scale 1 gives 1600, clamped to
	 * -1400.
	 */
	public void calcSpeed(){
		float distance = myTargetX - this.myX;
		
		this.mySpeedX = Math.abs(distance) / 0.2f;
		this.mySpeedX = Math.min(this.mySpeedX, Util.scaleX_reverse * 1400.0f);
		this.mySpeedX = Math.max(this.mySpeedX, Util.scaleX_reverse * 200.0f);
		if(distance < 0.0f){
			this.mySpeedX = -this.mySpeedX;
		}
	}

	public Boolean canDetect() {
		if (isCurrentMenu == false) {
			return false;
		}
		if (this.mySpeedX != 0.0f) {
			return false;
		}
		return true;
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		if ((this.isCurrentMenu == false) || (this.mySpeedX != 0.0f)) {
			return false;
		}

		this.myClickTime = this.myTotalTime;
		
		CGPoint point = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
		// The touch x is multiplied by scaleX_reverse, and the moved and ended handlers apply the
		// same factor, so their offsets are comparable.
		this.myTouchX = point.x * Util.scaleX_reverse;
		return super.ccTouchesBegan(event);
	}
	
	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		if ((this.isCurrentMenu == false) || (this.mySpeedX != 0.0f))
			return false;
		
		return super.ccTouchesCancelled(event);
	}
	
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		if ((this.isCurrentMenu == false) || (this.mySpeedX != 0.0f) || (this.nextMenu == null)) {
			return false;
		}
		
		CGPoint point = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
		int touchOffsetX = (int)(point.x * Util.scaleX_reverse - this.myTouchX);
		
		// Snaps back under a quarter page width; with a width of 320, a drag of -100 passes the 80
		// threshold and targets -320, while a drag of 50 returns to 0.
		if(Math.abs(touchOffsetX) < (Util.g_fBaseImageWidth/4.0f)){
			this.moveToX(0);
		}
		else{
			this.moveToX(touchOffsetX < 0 ? (int)-Util.g_fBaseImageWidth : (int) Util.g_fBaseImageWidth);
		}
		
		return super.ccTouchesEnded(event);
	}
	
	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		if ((this.isCurrentMenu == false) || (this.mySpeedX != 0.0f)) {
			return false;
		}
		
		if (this.nextMenu == null){
			return false;
		}	

		CGPoint point = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
		// The offset from the touch-down point moves the page directly, and neighbours follow via
		// setXDisplacement.
		int touchOffsetX = (int)(point.x * Util.scaleX_reverse - this.myTouchX);
		// Zero speed keeps tick from moving the page while the finger controls it.
		this.mySpeedX = 0.0f;
		this.setXDisplacement(touchOffsetX);
		
		return super.ccTouchesMoved(event);
	}
	
		
	public void gotoNextMenu(){
		if ((this.isCurrentMenu == false) || (this.mySpeedX != 0.0f)) {
			return;
		}
		
		// A negative target slides this page left, which brings the next page into view.
		this.moveToX((int) -Util.g_fBaseImageWidth);
	}
	
	public void gotoPrevMenu(){
		if ((this.isCurrentMenu == true) && (this.mySpeedX == 0.0f)) {
			this.moveToX((int) Util.g_fBaseImageWidth);
		}
	}
	
	public void moveToX(int x){
		// Only sets the target and speed; tick performs the movement.
		this.myTargetX = x;
		this.calcSpeed();
	}
	
	@Override
	public void onExit() {
		super.onExit();
		this.unscheduleAllSelectors();
	}
	
	public void setCurrentMenu(){
		this.isCurrentMenu = true;
		this.show();
		this.setXDisplacement(0.0f);
		this.setIsTouchEnabled(true);
	}
	
	public void setOtherMenu(float x){
		// At 0 both neighbours are hidden; for a negative x the next page sits at width + x, for
		// example 320 - 100 = 220, and for a positive x the previous page sits at x - width.
		if (x == 0.0f) {
			this.prevMenu.hide();
			this.nextMenu.hide();
			return;
		}
		
		if (x < 0.0f) {
			this.prevMenu.hide();
			this.nextMenu.show();
			this.nextMenu.setXDisplacement(Util.g_fBaseImageWidth + x);
			return;
		}
		
		this.nextMenu.hide();
		this.prevMenu.show(); 
		this.prevMenu.setXDisplacement(x - Util.g_fBaseImageWidth);
	}
	
	public void setXDisplacement(float x){
		this.myX = x;
		// The drawn position is floored to whole pixels while myX keeps the fraction, so small
		// steps still add up.
		this.setPosition((float) Math.floor(x), 0.0f);
		if (this.isCurrentMenu) {
			this.setOtherMenu(this.myX);
		}
	}
	
	@Override
	public void tick(float dt) {
		super.tick(dt);
		this.myTotalTime += dt;
		if (this.isCurrentMenu) {
			// Stops when the whole-pixel target is reached or no speed is set.
			if ((Math.floor(this.myTargetX) == Math.floor(this.myX)) || (this.mySpeedX == 0.0f)) {
				this.mySpeedX = 0.0f;
				return;
			}
			
			float step = this.mySpeedX * dt;
			
			float remaining = this.myTargetX - this.myX;
			
			// The step is capped at the remaining distance so the page does not overshoot the
			// target.
			step = step < 0.0f ? Math.max(remaining, step) : Math.min(remaining, step);
			
			this.setXDisplacement(this.myX + step);
			if (Math.floor(this.myTargetX) == Math.floor(this.myX)) {
				this.mySpeedX = 0.0f;
				this.setXDisplacement((float) Math.floor(this.myTargetX));
				// Landing at plus or minus one width means this page has left view, so it hides
				// and passes current status to the neighbour; landing at 0 keeps it current.
				if (this.myX != 0.0f) {
					if (this.myX < 0.0f) {
						this.hide();
						this.isCurrentMenu = false;
						this.setIsTouchEnabled(false);
						this.nextMenu.isCurrentMenu = true;
						this.nextMenu.setIsTouchEnabled(true);
						this.nextMenu.show();
					}
					else if (this.myX > 0.0f) {
						this.hide();
						this.isCurrentMenu = false;
						this.setIsTouchEnabled(false);
						this.prevMenu.isCurrentMenu = true;
						this.prevMenu.setIsTouchEnabled(true);
						this.prevMenu.show();
					}
				}
			} else {
				// Speed is recomputed each frame from the remaining distance, so the motion slows
				// as it nears the target but never drops below the 200 floor.
				this.calcSpeed();
			}
		}
	}
}
