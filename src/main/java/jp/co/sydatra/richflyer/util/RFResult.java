package jp.co.sydatra.richflyer.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SDK共通処理戻り値クラス
 */
public class RFResult implements Parcelable {

	/**
	 * 成功可否
	 */
	private boolean result = false;
	
	/**
	 * エラーコード
	 */
	private int errorCode = 0;
	
	/**
	 * メッセージ
	 */
	private String message = "";
	
	/**
	 * 生成する。
	 * 
	 * @param isResult
	 * @param errorCode
	 * @param message
	 */
	public RFResult(boolean isResult, int errorCode, String message) {
		this.setResult(isResult);
		this.setErrorCode(errorCode);
		this.setMessage(message);
	}
	
	/**
	 * Reads in the same order writeToParcel writes: byte, int, string. Reordering either side
	 * shifts every field after it.
	 */
	protected RFResult(Parcel in) {
		result = in.readByte() != 0;
		errorCode = in.readInt();
		message = in.readString();
	}
	/**
	 * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
	 */
	public static final Creator<RFResult> CREATOR = new Creator<RFResult>() {
		@Override
		public RFResult createFromParcel(Parcel in) {
			return new RFResult(in);
		}

		@Override
		public RFResult[] newArray(int size) {
			return new RFResult[size];
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// The boolean goes out as 1 or 0 because the reader turns the byte back into a boolean
		// with != 0.
		parcel.writeByte((byte) (result ? 1 : 0));
		parcel.writeInt(errorCode);
		parcel.writeString(message);
	}
	
	/**
	 * 成功可否を取得する。
	 * @return the result
	 */
	public boolean isResult() {
		return result;
	}

	/**
	 * 成功可否を設定する。
	 * @param result the result to set
	 */
	public void setResult(boolean result) {
		this.result = result;
	}

	/**
	 * エラーコードを取得する。
	 * @return the errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * エラーコードを設定する。
	 * @param errorCode the errorCode to set
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * メッセージを取得する。
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * メッセージを設定する。
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
}
