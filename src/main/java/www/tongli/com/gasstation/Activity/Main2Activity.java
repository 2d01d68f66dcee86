/*
 * Shows a swipe-through of three bundled images, with the image index moved by horizontal flings
 * and held between the first and last image. A fling to the left moves forward and a fling to the
 * right moves back. button7 is visible only on the last image; tapping it opens LoginActivity and
 * finishes this screen. The activity hands itself to MyAppLocation's addActivity on create and to
 * destoryActivity on destroy.
 */
package www.tongli.com.gasstation.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import www.tongli.com.gasstation.Application.MyAppLocation;
import www.tongli.com.gasstation.R;

public class Main2Activity extends AppCompatActivity{
    /**
     * The image order is the order of this array; position indexes into it and onFling keeps it
     * within 0..resId.length-1.
     */
    int []resId={R.drawable.a1,R.drawable.a2,R.drawable.a3};
    ImageView imageView;
    GestureDetector gestureDetector;
    int position=0;
    Button button7;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        MyAppLocation.getInstance().addActivity(this);
        imageView = findViewById(R.id.imageView);
        button7 =findViewById(R.id.button7);
        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main2Activity.this,LoginActivity.class));
                finish();
            }
        });
        // Touches reach this detector only through onTouchEvent below, which forwards every event
        // to it.
        gestureDetector =new GestureDetector(onGestureListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyAppLocation.getInstance().destoryActivity(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private GestureDetector.OnGestureListener onGestureListener =new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A positive start-minus-end x means the finger moved left, e.g. from x=500 to x=200
            // gives 300, so the next image is shown; a zero or negative difference steps back.
            if(e1.getX()-e2.getX()>0){
                // Clamps at the last index, 2 for three images, so further left flings keep the
                // last image.
                if(position<resId.length-1){
                    position++;
                }

            }else{
                if(position>0){
                    position--;
                }
            }
            imageView.setImageResource(resId[position]);
            // Only the last image, position 2 of 3, shows the button; flinging back from it hides
            // the button again.
            if(position==resId.length-1){
                button7.setVisibility(View.VISIBLE);
            }else{
                button7.setVisibility(View.INVISIBLE);
            }
            return true;
        }
    };
}
