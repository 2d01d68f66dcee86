package www.tongli.com.gasstation.Model;

/**
 * Reply of /app/api/clockState. Nothing reads it.
 */
public class ClockStateSuccess {
}
