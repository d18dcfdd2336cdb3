/*
 * Lets the user pick a Bluetooth device and returns its MAC address to the calling screen in a
 * result intent, under EXTRA_DEVICE_ADDRESS. The result defaults to cancelled, so backing out
 * returns no address. formatContent registers mReceiver for found-device and discovery-finished
 * broadcasts, gets the default adapter and lists the bonded devices. The scan button starts
 * discovery after a location permission check. mReceiver appends unpaired devices and restores the
 * button when the search ends. Both lists share mDeviceClickListener, which takes the last 17
 * characters of the tapped row as the address and finishes.
 */
package com.bradavia.yh.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.utils.PermissionsUtils;

import java.util.Set;

public class BluetoothActivity extends BaseActivity
{
	private TextView tv_matching;
	private ListView lv_matching;

	private TextView tv_nearby;
	private ListView lv_nearby;
	private Button btn_scan;

	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	private ArrayAdapter<String> mNewDevicesArrayAdapter;

	/**
	 * Key under which the chosen MAC address is put in the result intent.
	 */
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	private PermissionsUtils pu;
	
	@Override
	protected void setView()
	{
		setContentView(R.layout.activity_bluetooth);
		setTitleText("蓝牙设备");
		setOnback(this);
		//设置默认返回
		setResult(Activity.RESULT_CANCELED);
	}
	
	@Override
	protected void initView()
	{
		// 已配对蓝牙
		tv_matching = (TextView) findViewById(R.id.tv_matching);
		tv_nearby = (TextView) findViewById(R.id.tv_nearby);
		lv_matching = (ListView) findViewById(R.id.lv_matching);
		lv_nearby = (ListView) findViewById(R.id.lv_nearby);
		btn_scan = (Button) findViewById(R.id.btn_scan);
	}
	
	
	@Override
	protected void initData()
	{
		
		pu = new PermissionsUtils(this);
		btn_scan.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Scanning starts only when pu.location() returns true. Otherwise the tap does
				// nothing.
				if(pu.location())
				{
					btn_scan.setText("正在扫描设备...");
					btn_scan.setEnabled(false);
					tv_nearby.setVisibility(View.VISIBLE);//显示“附近的设备”
					// Removes results from an earlier scan so that devices are not listed twice.
					mNewDevicesArrayAdapter.clear();
					//开始搜索附近的蓝牙
					if (mBtAdapter.isDiscovering())//判断是否在搜索,如果在搜索，就取消搜索
					{
						// Cancelling a running search first makes startDiscovery begin a fresh
						// search.
						mBtAdapter.cancelDiscovery();
					}
					mBtAdapter.startDiscovery();//开始搜索
				}
			}
		});
		
		// 初始化adapter，已配对/新的设备
		mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.lv_bluetoolsname);
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.lv_bluetoolsname);

		// 设置了两个ListView的Adapter
		lv_matching.setAdapter(mPairedDevicesArrayAdapter);
		lv_matching.setOnItemClickListener(mDeviceClickListener);

		lv_nearby.setAdapter(mNewDevicesArrayAdapter);
		lv_nearby.setOnItemClickListener(mDeviceClickListener);

	}

	@Override
	protected void formatContent()
	{
		// 注册广播意向
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// The same receiver handles both actions. onDestroy unregisters it once.
		this.registerReceiver(mReceiver, filter);

		// 当发现结束时再次注册
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// This broadcast resets the scan button and fills the nearby list with a placeholder when
		// no device was found.
		this.registerReceiver(mReceiver, filter);

		// 获取默认蓝牙适配器
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// 匹配设备
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

		// if there are paired devices,add each one to the ArrayAdapter
		if (pairedDevices.size() > 0)
		{
			tv_matching.setVisibility(View.VISIBLE);
			for (BluetoothDevice device : pairedDevices)
			{
				// Each row is the name, a newline and the address. The click handler depends on
				// the address being the last 17 characters, the length of a colon-separated MAC
				// such as 00:11:22:33:44:55.
				mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		}
		else
		{
			// The placeholder is shorter than 17 characters, so the click handler ignores it.
			mPairedDevicesArrayAdapter.add("没有匹配的设备");
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Discovery is cancelled on exit so that the search does not keep running after the screen
		// is gone.
		if (mBtAdapter != null)
		{
			mBtAdapter.cancelDiscovery();
		}

		// Unregister broadcast listeners
		unregisterReceiver(mReceiver);
	}

	// item点击监听
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Discovery is stopped before returning the result.
			mBtAdapter.cancelDiscovery();// 关闭搜索

			// Get the device MAC address, which is the last 17 chars in the View
			String info = ((TextView) view) .getText().toString();
			// 提示条目没有地址
			if (info.length() < 17)
			{
				// Placeholder rows have fewer than 17 characters, so tapping them does nothing.
				return;
			}
			// For the row "Printer\n00:11:22:33:44:55", this keeps "00:11:22:33:44:55".
			String address = info.substring(info.length() - 17);

			// Create the result Intent and include the MAC address
			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, address);

			// Set result and finish this Activity
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// 当搜到了设备，做下面的处理
			if (BluetoothDevice.ACTION_FOUND.equals(action))
			{
				// 从intent得到bluetoothdevice对象
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// 已配对的设备已经列出，不再添加
				if (device.getBondState() != BluetoothDevice.BOND_BONDED)
				{
					// Add the name and address to an array adapter to showin a
					// ListView
					mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
				}
			}
			// 当发现结束时
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
			{
				// Only adds the placeholder when discovery found no unpaired device. It is also
				// short enough for the click handler to ignore.
				if (mNewDevicesArrayAdapter.getCount() == 0)
				{
					mNewDevicesArrayAdapter.add("没有找到附近的设备");
				}
				// Re-enables scanning once discovery has ended.
				btn_scan.setEnabled(true);
				btn_scan.setText("扫描");
			}
		}
	};


}
