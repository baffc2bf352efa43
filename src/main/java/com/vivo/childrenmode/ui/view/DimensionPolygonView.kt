/*
 * Draws a radar chart: spokes from the centre, nested polygon rings, a filled polygon whose vertex
 * distances come from each item's level, and a text label beyond each spoke. setDimensions turns a
 * list of names into ranked items, and setMDimensionList stores them and sets the ring count,
 * spoke count and spoke angle. onSizeChanged fixes the centre and outer radius. onDraw then paints
 * spokes, rings, the filled shape and the labels in that order, so each later layer covers the
 * earlier ones. Each draw step translates the canvas to the centre between a save and a restore.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Angles are measured clockwise from straight up: a point at radius r and angle a is (r·sin a,
 * −r·cos a), because screen y grows downward.
 */
class DimensionPolygonView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {
    //维度数据
    private var dimensionItems: List<DimensionItem>? = null

    //扇形夹角
    private var sweepAngle = 0.0

    //扇形夹角，弧度制
    private var sweepAngleRadians = 0.0

    //圆心X坐标
    private var centerX = 0f

    //圆心Y坐标
    private var centerY = 0f

    //外圈半径
    private var radius = 0f

    //多边形圈数
    private var ringCount = 7

    //数据维度数量
    private var spokeCount = 7

    //网格线颜色
    private val polygonColor = resources.getColor(R.color.dimension_polygon_color)

    //图形填充颜色
    private val fillColor = resources.getColor(R.color.dimension_fill_color)

    //图形描边颜色
    private val fillStrokeColor = resources.getColor(R.color.dimension_fill_stoke_color)

    //字体颜色
    private val textColor = resources.getColor(R.color.dimension_text_color)

    //字体大小
    private val textSize = resources.getDimensionPixelSize(R.dimen.dimension_text_size)

    //图形描边宽度
    private val outlineWidth = resources.getDimensionPixelSize(R.dimen.outline_width).toFloat()

    //最外圈多边形描边宽度
    private val outerStrokeWidth =
        resources.getDimensionPixelSize(R.dimen.polygon_outer_width).toFloat()

    //除去最外圈多边形,多边形圈及放射状放射状描边宽度
    private val innerStrokeWidth =
        resources.getDimensionPixelSize(R.dimen.polygon_inner_width).toFloat()

    //画线画笔
    private val linePaint = Paint()

    //多边形路径类
    private val ringPath = Path()

    //填充区域画笔
    private val polygonPaint = Paint()

    //填充区域路径
    private val polygonPath = Path()

    //文字画笔
    private val textPaint = Paint()

    init {
        //画线画笔初始化
        linePaint.color = polygonColor
        //设置画笔的抗锯齿效果启用
        linePaint.isAntiAlias = true
        //设置矢量图弧度，使其显示圆角
        linePaint.pathEffect = CornerPathEffect(
            resources.getDimensionPixelSize(R.dimen.fill_corner_size).toFloat()
        )
        //设置画笔的空心
        linePaint.style = Paint.Style.STROKE

        //图形填充画笔初始化
        polygonPaint.isAntiAlias = true
        //设置矢量图弧度，使其显示圆角
        polygonPaint.pathEffect = CornerPathEffect(
            resources.getDimensionPixelSize(R.dimen.fill_corner_size).toFloat()
        )

        //文字画笔初始化
        textPaint.color = textColor
        //设置画笔的抗锯齿效果启用
        textPaint.isAntiAlias = true
        //画笔填充风格
        textPaint.style = Paint.Style.FILL
        //设置文字大小
        textPaint.textSize = textSize.toFloat()
        //设置画笔的字体的粗细
        textPaint.typeface = Typeface.DEFAULT_BOLD

        DeviceUtils.adjustView(this)
    }

    /**
     * Ring count and spoke count are both set to the list size. With 7 items the spoke angle is
     * 360/7 ≈ 51.43°, about 0.898 rad.
     */
    private fun setMDimensionList(itemList: List<DimensionItem>?) {
        //保存数据维度列表
        dimensionItems = itemList
        //更新多边形圈数，等于数据维度数量
        ringCount = dimensionItems!!.size
        //更新多边形数据维度数，数量当前列表数量
        spokeCount = dimensionItems!!.size
        //更新夹角角度
        sweepAngle = 360.0 / spokeCount
        //转换夹角角度为弧度
        sweepAngleRadians = Math.toRadians(sweepAngle)
        //刷新界面
        requestLayout()
    }

    /**
     * 控件尺寸变化时，根据控件的宽高确定圆心坐标centerX、centerY和外圈半径radius
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        //首先确定X轴和Y轴的坐标
        centerX = this.width / 2.0f
        centerY = this.height / 2.0f
        // For a 400×300 view the centre is (200, 150) and the radius is 150 × 0.8 = 120. The 20%
        // margin leaves room for the labels drawn at up to 1.15 × radius.
        radius = min(centerX, centerY) * 0.80f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //绘制说明文字间的放射状直线
        drawSpokes(canvas)

        //绘制网格线
        drawRings(canvas)

        //绘制填充区域
        drawPolygon(canvas, dimensionItems)

        //绘制维度标签
        drawLabels(canvas, dimensionItems)
    }

    /**
     * 绘制放射状直线
     */
    private fun drawSpokes(canvas: Canvas) {
        //canvas状态保存
        canvas.save()
        //canvas移动到正中心
        canvas.translate(centerX, centerY)
        //设置画笔到线段宽度
        linePaint.strokeWidth = innerStrokeWidth

        //绘制放射状直线
        for (i in 1..spokeCount) {
            // The canvas is rotated after each line, so every spoke is drawn straight up in its
            // own rotated frame. The final restore undoes all the rotations.
            canvas.drawLine(
                0f,
                0f,
                0f,
                -radius,
                linePaint
            )
            canvas.rotate(sweepAngle.toFloat())
        }
        //恢复canvas状态
        canvas.restore()
    }

    /**
     * 绘制网格线
     */
    private fun drawRings(canvas: Canvas) {
        //canvas状态保存
        canvas.save()
        //canvas移动到正中心
        canvas.translate(centerX, centerY)
        // Rings go from the outermost inward, and ring i has radius radius × i / ringCount. With a
        // radius of 120 and 7 rings, ring 7 is at 120 and ring 1 is at about 17.1.
        for (i in ringCount downTo 1) {
            //重置路径
            ringPath.reset()
            //路径起点移动到原点
            ringPath.moveTo(0f, 0f)
            //计算当前圈的半径
            val r = radius / ringCount * i
            //依次按顺序通过角度计算各个点并在各点之间建立直线连接
            for (j in 0..spokeCount) {
                // j runs to spokeCount inclusive, so the last point is at 360° and lands back on
                // the first vertex.
                val currentRadians = sweepAngleRadians * j
                val posX = r * sin(currentRadians).toFloat()
                val posY = -r * cos(currentRadians).toFloat()
                // The moveTo at j == 0 replaces the earlier moveTo(0, 0) as the path's start, so
                // no line is drawn from the centre.
                if (j == 0) {
                    //如果j为0，则放置路径起点于坐标(posX, posY)
                    ringPath.moveTo(posX, posY)
                } else {
                    //如果j不为0，则指定直线路径终点终点为坐标(posX, posY)
                    ringPath.lineTo(posX, posY)
                }
            }
            //合成路径
            ringPath.close()
            // Only the outermost ring gets outerStrokeWidth. The width is set on every pass
            // because drawSpokes has already left innerStrokeWidth on the shared paint.
            if (i == ringCount) {
                //设置最外圈多边形
                linePaint.strokeWidth = outerStrokeWidth
            } else {
                //设置除去最外圈的多边形
                linePaint.strokeWidth = innerStrokeWidth
            }
            //绘制完所有路径后就开始绘制网格线
            canvas.drawPath(ringPath, linePaint)
        }
        //恢复状态，canvas移动到原点
        canvas.restore()
    }

    /**
     * 绘制填充区域
     */
    private fun drawPolygon(canvas: Canvas, itemList: List<DimensionItem>?) {
        // The shape is drawn only when the list size equals spokeCount, which setMDimensionList
        // keeps in step.
        itemList?.also { dataList ->
            //数据维度数和图形要求不一致
            if (dataList.size != spokeCount) return
            //canvas状态保存
            canvas.save()
            //canvas移动到正中心
            canvas.translate(centerX, centerY)
            //重置路径
            polygonPath.reset()
            //路径起点移动到顶点
            polygonPath.moveTo(0f, -radius)
            for (i in 0 until spokeCount) {
                //根据维度等级计算半径和当前角度
                val item = dataList[i]
                // The vertex distance is the item's level as a fraction of the ring count. With 7
                // rings, level 7 reaches the outer ring and level 1 sits on the innermost ring.
                val r = radius / ringCount * item.level
                val currentRadians = sweepAngleRadians * i

                //计算放射状坐标点
                val posX = r * sin(currentRadians).toFloat()
                val posY = -r * cos(currentRadians).toFloat()

                //将起始点坐标传入路径类中
                if (i == 0) {
                    // This moveTo takes the place of the earlier moveTo(0, −radius), so the shape
                    // starts at item 0's own level.
                    polygonPath.moveTo(posX, posY)
                } else {
                    polygonPath.lineTo(posX, posY)
                }
            }
            //合成路径
            polygonPath.close()
            // The same paint fills the shape and then strokes it, so style and colour are set
            // again before each draw.
            polygonPaint.style = Paint.Style.FILL
            polygonPaint.color = fillColor
            //绘制填充区域
            canvas.drawPath(polygonPath, polygonPaint)

            //设置填充图形的描边颜色
            polygonPaint.style = Paint.Style.STROKE
            polygonPaint.color = fillStrokeColor
            polygonPaint.strokeWidth = outlineWidth
            //绘制填充图形描边
            canvas.drawPath(polygonPath, polygonPaint)

            //恢复canvas状态
            canvas.restore()
        }
    }

    /**
     * 绘制标签文字
     * 雷达图表各个系列（维度）名：
     *     维度1：好奇心
     *     维度2：探索力
     *     维度3：创造力
     *     维度4：专注力
     *     维度5：想象力
     *     维度6：表达力
     *     维度7：逻辑思维
     */
    private fun drawLabels(canvas: Canvas, itemList: List<DimensionItem>?) {
        // Labels are placed 10% or 15% beyond the outer radius and shifted by their measured text
        // bounds so they sit beside the ring without overlapping it.
        itemList?.also { dataList ->
            //canvas状态保存
            canvas.save()
            //canvas移动到正中心
            canvas.translate(centerX, centerY)
            //遍历所有雷达图表系列名
            for (i in 0 until spokeCount) {
                //canvas状态保存
                canvas.save()
                val dimension = dataList[i].dimension
                //根据系列名符创建border用来存储绘制文字的边界
                val border = Rect()
                //偏移文字系数
                val index: Float = when {
                    // Spokes 0, 3 and 4 get the larger 1.15 factor. With 7 spokes these are the
                    // top spoke and the two bottom spokes, at about 154° and 206°.
                    i == 0 -> 1.15F
                    i == 3 -> 1.15F
                    i == 4 -> 1.15F
                    else -> 1.10F
                }
                //定制放射状坐标点
                val r = radius * index
                val currentRadians = sweepAngleRadians * i
                val posX = r * sin(currentRadians).toFloat()
                val posY = -r * cos(currentRadians).toFloat()
                //获取文字边界，并将其存入border
                textPaint.getTextBounds(dimension, 0, dimension.length, border)
                //border宽度
                val textWidth = border.right - border.left
                //border高度
                val textHeight = border.bottom - border.top

                //设置文字位置按指定进行偏移
                if (i == 0) {
                    //将文字基准点移动到文字中心
                    canvas.translate((-textWidth / 2).toFloat(), (textHeight / 2).toFloat())
                } else if (i == spokeCount / 2) {
                    //将文字基准点移动到文字中心
                    canvas.translate((-textWidth / 2).toFloat(), (textHeight / 2).toFloat())
                } else if (i == spokeCount / 2 + 1) {
                    // With 7 spokes, labels 0, 3 and 4 are centred on their point, labels 5 and 6
                    // on the left side are right-aligned, and labels 1 and 2 on the right side are
                    // left-aligned. Every label is moved down by half its height. Label
                    // spokeCount/2 + 1 is centred only when the count is odd; when it is even it
                    // keeps the default baseline at its point.
                    if (spokeCount % 2 == 1) {
                        //将文字基准点移动到文字中心
                        canvas.translate((-textWidth / 2).toFloat(), (textHeight / 2).toFloat())
                    }
                } else if ((spokeCount / 2 <= i) && (i <= spokeCount)) {
                    //将文字基准点移动到文字右边
                    canvas.translate(-textWidth.toFloat(), (textHeight / 2).toFloat())
                } else {
                    //将文字基准点移动到文字左边
                    canvas.translate(0f, (textHeight / 2).toFloat())
                }

                //绘制文字
                canvas.drawText(dimension, posX, posY, textPaint)

                //恢复canvas状态
                canvas.restore()
            }
            //恢复canvas状态
            canvas.restore()
        }
    }

    /**
     * Each name's level is the list size minus its index. For 7 names the first gets level 7 and
     * the last gets level 1, so earlier names reach farther out.
     */
    fun setDimensions(dimensionList: List<String>) {
        val temp = ArrayList<DimensionItem>()
        for (i in dimensionList.indices) {
            // The items are then sorted by rank, so each known name lands on a fixed spoke
            // whatever its input position. An unknown name ranks 6, the same as one of the known
            // names.
            temp.add(DimensionItem(dimensionList[i], dimensionList.size - i))
        }
        //按维度的固定顺序排序
        setMDimensionList(temp.sorted())
    }

    data class DimensionItem(val dimension: String, val level: Int) : Comparable<DimensionItem> {
        override fun compareTo(other: DimensionItem): Int {
            return this.rank().compareTo(other.rank())
        }

        /**
         * This maps each of seven fixed names to a spoke position from 0 to 6.
         */
        private fun DimensionItem.rank() = when (this.dimension) {
            "\u903b\u8f91\u601d\u7ef4" -> 6
            "\u8868\u8fbe\u529b" -> 5
            "\u60f3\u8c61\u529b" -> 4
            "\u4e13\u6ce8\u529b" -> 3
            "\u521b\u9020\u529b" -> 2
            "\u63a2\u7d22\u529b" -> 1
            "\u597d\u5947\u5fc3" -> 0
            else -> 6
        }
    }
}
